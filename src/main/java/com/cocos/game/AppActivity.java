/*
 * Launcher activity that makes itself the engine's current activity, registers three SDK objects
 * with the shared SDKManager and then forwards to them every Activity callback that SDKInterface
 * mirrors, each one after the framework's own handling. All state lives in GlobalObject and
 * SDKManager; the activity keeps no fields. AppActivityTest expects the SDKs to see calls in the
 * order they were added, so ApplicationUtil, AfUtils and FireBaseUtil run in that order, after any
 * SDKs added earlier.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.lib.GlobalObject;
import com.game.utils.AfUtils;
import com.game.utils.ApplicationUtil;
import com.game.utils.FireBaseUtil;
import com.game.utils.SDKManager;

/**
 * The game's launcher activity: registers the SDKs with SDKManager and passes every lifecycle
 * call on to them.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the SDKs are added and initialised, so the activity is already published when
        // their init runs.
        GlobalObject.setActivity(this);
        // addSDK runs on every onCreate, so a recreated activity registers these three again; the
        // tests clear the shared manager before each launch.
        SDKManager.shared().addSDK(new ApplicationUtil());
        SDKManager.shared().addSDK(new AfUtils());
        SDKManager.shared().addSDK(new FireBaseUtil());
        SDKManager.shared().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.shared().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.shared().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.shared().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.shared().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKManager.shared().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.shared().onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKManager.shared().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SDKManager.shared().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every SDK receives every permission result; NotificationTest expects the result for
        // request code 100 to release queued notifications.
        SDKManager.shared().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKManager.shared().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.shared().onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SDKManager.shared().onLowMemory();
    }

    @Override
    public void onBackPressed() {
        // super runs first, and by default it finishes the activity, so SDKs are told only after
        // the back press has already been handled.
        super.onBackPressed();
        SDKManager.shared().onBackPressed();
    }
}
