package com.cocos.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos engine's GlobalObject: holds the engine's current activity.
 */
public class GlobalObject {
    private static Activity activity;

    public static void setActivity(Activity activity) {
        GlobalObject.activity = activity;
    }

    public static Activity getActivity() {
        return activity;
    }
}
