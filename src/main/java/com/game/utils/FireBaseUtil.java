/*
 * Connects script-side analytics calls to Firebase Analytics and Crashlytics. init stores the
 * application context and registers three JS bridge listeners: "trackEvent", "setUserProperty" and
 * "setUserID". Each listener hands its string argument to a static method, which finds
 * FirebaseAnalytics by reflection and calls into it with the stored context. The static context is
 * shared by all these methods and is only set by init, so init must run before any bridge call or
 * direct call arrives. The lifecycle overrides pass every callback, with this instance, to
 * SDKLifecycleDispatcher.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.cocos.lib.JsbBridgeWrapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FireBaseUtil implements SDKInterface {
    /**
     * Log tag for every Log.i line in this class.
     */
    protected static String Tag = "FireBaseUtil";

    /**
     * Static and therefore shared by every instance; it stays null until init runs, and the
     * reflection methods pass it to FirebaseAnalytics.getInstance.
     */
    protected static Context context;

    public FireBaseUtil() {
    }

    @Override
    public void init(Activity activity) {
        // The application context lives for the whole process, so keeping it in a static field
        // does not tie the field to this activity.
        context = activity.getApplicationContext();
        // Register JS bridge event listeners
        JsbBridgeWrapper jsb = JsbBridgeWrapper.getInstance();
        // The argument must be a JSON object with "eventName" and "params", where params reads as
        // a string holding a JSON object, e.g. {"eventName":"level_up","params":"{\"level\":3}"};
        // a missing key or bad JSON throws, and the listener rethrows it unchecked.
        jsb.addScriptEventListener("trackEvent", arg -> {
            try {
                JSONObject data = new JSONObject(arg);
                trackEvent(data.getString("eventName"), data.getString("params"));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });

        // The raw JSON string is passed on unchanged; setUserProperty parses it.
        jsb.addScriptEventListener("setUserProperty", arg -> {
            setUserProperty(arg);
        });
        // The raw argument is used as the user ID with no parsing.
        jsb.addScriptEventListener("setUserID", arg -> {
            setUserID(arg);
        });

        // Called only after all three listeners are registered.
        SDKLifecycleDispatcher.init(this, activity);
    }

    /**
     * Looks up FirebaseAnalytics by class name on every call and turns the params JSON into a
     * Bundle for logEvent; reflection failures are printed and the event is dropped.
     */
    protected static void trackEvent(String eventName, String paramStr) {
        // 获取 FirebaseAnalytics 实例
        try {
            Class firebaseAnalyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method getAnalyticsMethod = firebaseAnalyticsClass.getMethod("getInstance", Context.class);
            Object mFirebaseAnalytics = getAnalyticsMethod.invoke(null, context);

            // 调用 logEvent 方法
            Method logMethod = firebaseAnalyticsClass.getMethod("logEvent", String.class, Bundle.class);
            Bundle bundle = new Bundle();
            JSONObject params = new JSONObject(paramStr);
            // Only String, Integer, Double, Long and Boolean values are copied, so nested objects,
            // arrays and JSON null are skipped without notice; e.g.
            // {"score":10,"mode":"hard","ratio":0.5} gives putInt score, putString mode and
            // putDouble ratio.
            Iterator iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                Object value = params.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Double) {
                    bundle.putDouble(key, (Double) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                }
            }
            // The success log is written only after logEvent returns without throwing.
            logMethod.invoke(mFirebaseAnalytics, eventName, bundle);
            Log.i(Tag, "trackEvent:" + eventName + "  params:" + paramStr);
        } catch (JSONException e) {
            // Invalid params JSON here is only logged and the event is not sent, unlike the
            // listener's JSON errors, which are rethrown.
            Log.i(Tag, "trackEvent error:" + eventName + ":" + paramStr);
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException |
                 IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"name":...,"value":...}; a missing key becomes a RuntimeException, a non-string
     * value fails the String cast with an uncaught ClassCastException, and reflection failures are
     * only printed.
     */
    public static void setUserProperty(String jsonArgs) {
        // 获取 FirebaseAnalytics 实例
        try {
            Class<?> firebaseAnalyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method getInstanceMethod = firebaseAnalyticsClass.getMethod("getInstance", Context.class);
            Object mFirebaseAnalytics = getInstanceMethod.invoke(null, context);

            Method setUserPropertyMethod = firebaseAnalyticsClass.getMethod("setUserProperty", String.class, String.class);
            JSONObject jsonObj = new JSONObject(jsonArgs);
            String name = (String) jsonObj.get("name");
            String value = (String) jsonObj.get("value");
            setUserPropertyMethod.invoke(mFirebaseAnalytics, name, value);
            Log.i(Tag, "setUserProperty:" + name + ":" + value);
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException |
                 IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passes id to setUserId as given, with no checks.
     */
    public static void setUserID(String id) {
        // 获取 FirebaseAnalytics 实例
        try {
            Class<?> firebaseAnalyticsClass = Class.forName("com.google.firebase.analytics.FirebaseAnalytics");
            Method getInstanceMethod = firebaseAnalyticsClass.getMethod("getInstance", Context.class);
            Object mFirebaseAnalytics = getInstanceMethod.invoke(null, context);

            Method setUserIdMethod = firebaseAnalyticsClass.getMethod("setUserId", String.class);
            setUserIdMethod.invoke(mFirebaseAnalytics, id);
            Log.i(Tag, "setUserID:" + id);
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException |
                 IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins both parts as error + " stack:" + stack, e.g. "TypeError" and "at foo" give "TypeError
     * stack:at foo", and reports it through Crashlytics; any failure is caught and printed.
     */
    public static void recordException(String error, String stack) {
        String errorMsg = error + " stack:" + stack;
        // The Java stack trace on this Exception is that of this method, so the script stack
        // survives only inside the message.
        Exception e = new Exception(errorMsg);

        try {
            Method getInstanceMethod = FirebaseCrashlytics.class.getDeclaredMethod("getInstance");
            Object mFirebaseCrashlytics = getInstanceMethod.invoke(null);
            Method reportExMethod = FirebaseCrashlytics.class.getDeclaredMethod("recordException", Throwable.class);
            reportExMethod.invoke(mFirebaseCrashlytics, e);
            Log.i(Tag, "recordException:" + errorMsg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each lifecycle override below passes this instance and its arguments to the
     * SDKLifecycleDispatcher method of the same name.
     */
    @Override
    public void onStart() {
        SDKLifecycleDispatcher.onStart(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SDKLifecycleDispatcher.onSaveInstanceState(this, outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLifecycleDispatcher.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        SDKLifecycleDispatcher.onBackPressed(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKLifecycleDispatcher.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onDestroy() {
        SDKLifecycleDispatcher.onDestroy(this);
    }

    @Override
    public void onLowMemory() {
        SDKLifecycleDispatcher.onLowMemory(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKLifecycleDispatcher.onNewIntent(this, intent);
    }

    @Override
    public void onPause() {
        SDKLifecycleDispatcher.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKLifecycleDispatcher.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        SDKLifecycleDispatcher.onRestart(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKLifecycleDispatcher.onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onResume() {
        SDKLifecycleDispatcher.onResume(this);
    }

    @Override
    public void onStop() {
        SDKLifecycleDispatcher.onStop(this);
    }
}
