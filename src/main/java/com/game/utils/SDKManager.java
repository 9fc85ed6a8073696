/*
 * A process-wide registry that passes Activity lifecycle callbacks to every registered
 * SDKInterface, in registration order. SDKs must be added before init is called, because each
 * method only reaches the SDKs in the list at that moment. There is no deduplication or locking,
 * so an SDK added twice gets each callback twice.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class SDKManager {

    // 私有构造函数
    private SDKManager() {}

    // 静态内部类
    private static abstract class SingletonHolder {
        /**
         * The holder class loads on the first call to shared(), so the JVM builds the instance
         * exactly once, even when several threads call it first.
         */
        private static final SDKManager instance = new SDKManager();
    }

    public static SDKManager shared() {
        return SingletonHolder.instance;
    }

    /**
     * The list order is the callback order. Calling addSDK or clear from inside a callback changes
     * the list mid-loop, and the ArrayList iterator then throws ConcurrentModificationException.
     */
    private List<SDKInterface> serviceInstances = new ArrayList<>();

    public void addSDK(SDKInterface sdk) {
        serviceInstances.add(sdk);
    }

    /**
     * After clear, callbacks reach no SDK until SDKs are added again, and new SDKs also need init.
     */
    public void clear() {
        serviceInstances.clear();
    }
    /**
     * An exception from one SDK ends the loop, so the SDKs after it miss this callback; the same
     * holds for every method below.
     */
    public void init(Activity activity) {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.init(activity);
        }
    }

    public void onStart() {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onStart();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onSaveInstanceState(outState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onConfigurationChanged(newConfig);
        }
    }

    public void onDestroy() {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onDestroy();
        }
    }

    public void onLowMemory() {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onLowMemory();
        }
    }

    public void onNewIntent(Intent intent) {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onNewIntent(intent);
        }
    }

    public void onPause() {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onPause();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onRestart() {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onRestart();
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onResume() {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onResume();
        }
    }

    public void onStop() {
        for(SDKInterface sdk : serviceInstances)
        {
            sdk.onStop();
        }
    }
}
