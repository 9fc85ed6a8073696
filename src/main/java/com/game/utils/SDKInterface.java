/*
 * Contract between SDKManager and each SDK: init hands over the activity at creation, and each
 * other method mirrors the Activity callback of the same name with the same arguments, which
 * AppActivity forwards after calling super.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * An SDK that SDKManager initialises and passes the activity's lifecycle calls to.
 */
public interface SDKInterface {
    void init(Activity activity);

    void onStart();

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void onLowMemory();

    void onNewIntent(Intent intent);

    void onPause();

    /**
     * Every SDK gets every permission result, whichever request made it, so an implementation
     * tells its own apart by requestCode.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onResume();

    void onStop();
}
