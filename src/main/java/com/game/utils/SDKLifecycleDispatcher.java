/*
 * Static hooks that mirror the SDKInterface lifecycle; each one takes the calling SDK first,
 * followed by that callback's arguments. Every method body is empty, so the calls FireBaseUtil
 * makes here do nothing. The class is abstract and has only static members, so it is never
 * instantiated.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class SDKLifecycleDispatcher {
    /**
     * FireBaseUtil calls this at the end of its init, after it has registered its bridge
     * listeners.
     */
    public static void init(SDKInterface sdk, Activity activity) {}

    public static void onStart(SDKInterface sdk) {}

    public static void onSaveInstanceState( SDKInterface sdk, Bundle outState) {}

    public static void onActivityResult(
        SDKInterface sdk,
        int requestCode,
        int resultCode,
        Intent data
    ) {}

    public static void onBackPressed(SDKInterface sdk) {}

    public static void onConfigurationChanged(
        SDKInterface sdk,
        Configuration newConfig
    ) {}

    public static void onDestroy(SDKInterface sdk) {}

    public static void onLowMemory(SDKInterface sdk) {}

    public static void onNewIntent(SDKInterface sdk, Intent intent) {}

    public static void onPause(SDKInterface sdk) {}

    public static void onRequestPermissionsResult(
        SDKInterface sdk,
        int requestCode,
        String[] permissions,
        int[] grantResults
    ) {}

    public static void onRestart(SDKInterface sdk) {}

    public static void onRestoreInstanceState(
        SDKInterface sdk,
        Bundle savedInstanceState
    ) {}

    public static void onResume(SDKInterface sdk) {}

    public static void onStop(SDKInterface sdk) {}
}
