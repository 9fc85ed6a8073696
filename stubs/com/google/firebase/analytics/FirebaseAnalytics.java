/*
 * Writes each call to the log under tag FirebaseAnalytics, where real Firebase Analytics queues
 * events for upload.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which no registry here serves: logs each call it receives.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder values = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            values.append(' ').append(key).append('=').append(value).append(':').append(value.getClass().getSimpleName());
        }
        Log.i(TAG, "logEvent:" + name + values);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "setUserProperty:" + name + "=" + value);
    }

    public void setUserId(String id) {
        Log.i(TAG, "setUserId:" + id);
    }
}
