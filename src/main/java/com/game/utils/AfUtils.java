/*
 * Wraps the AppsFlyer SDK for the game. init stores the activity in a static field, and every
 * static method passes that activity to AppsFlyerLib, so init must run before any of them.
 * initAttribution initializes and starts the SDK with a dev key. The track methods copy a JSON
 * string's fields into an event-value map before logging the event. Each lifecycle callback only
 * hands this instance and its arguments to SDKLifecycleDispatcher.
 */
package com.game.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AfUtils implements SDKInterface {
    /**
     * Shared by all static methods and null until init runs; it is replaced on each init call.
     */
    protected static Activity app;
    protected static String Tag = "AfUtils";

    @Override
    public void init(Activity _act) {
        // The instance is registered with the dispatcher before the activity is stored.
        SDKLifecycleDispatcher.init(this, _act);
        app = _act;
    }

    public static String getDeviceID()
    {
        // Returns the id that AppsFlyer assigns to this install, as read through the stored
        // activity.
        String devID = AppsFlyerLib.getInstance().getAppsFlyerUID(app);
        Log.i(Tag, "getDeviceID:"+devID);
        return devID;
    }

    public static void initAttribution(String devKey) {
        Log.i(Tag, "initAttribution:"+devKey);
        // The null second argument means no conversion-data listener is registered, so attribution
        // results are not received here.
        AppsFlyerLib.getInstance().init(devKey,null,app);
        // start sends the launch; the listener only logs the outcome, and callers get no result
        // back.
        AppsFlyerLib.getInstance().start(app,devKey,new AppsFlyerRequestListener() {
            @Override
            public void onError(int errorCode, String errorDesc) {
                Log.d(Tag, "Launch failed to be sent:\n" +
                        "Error code: "+errorCode + "\n"
                        + "Error description: " + errorDesc);
            }

            @Override
            public void onSuccess() {
                Log.d(Tag, "Launch sent successfully, got 200 response code from server");
            }
        });
    }

    /**
     * Sends event eventName with the fields of the JSON object paramStr as event values. Null or
     * malformed JSON is caught and logged, and then no event is sent.
     */
    public static void trackEvent(final String eventName, String paramStr) {
        Log.i(Tag, "trackEvent:"+eventName+":"+paramStr);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        try{
            // For example, paramStr {"level":3,"mode":"pvp"} gives the map level→3 and mode→"pvp",
            // with values kept as their JSON types.
            JSONObject jsonObject = new JSONObject(paramStr);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()){
                String key = keys.next();
                eventValue.put(key, jsonObject.get(key));
            }
            // Because logging sits inside the try, any parse failure above skips the event
            // entirely.
            AppsFlyerLib.getInstance().logEvent(app,eventName,eventValue);
        }catch(Exception e){
            Log.i(Tag, "trackEvent error:"+eventName);
        }
    }

    /**
     * currency and the JSON object paramStr of extra values go with the revenue. Keys from
     * paramStr are put last, so a key with the same name overrides the currency or revenue entry.
     */
    public static void trackRevenueEvent(final String eventName, String currency,final float revenue, String paramStr) {
        Log.i(Tag, "trackRevenueEvent:"+eventName+":"+revenue+":"+currency+":"+paramStr);
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Currency and revenue go in first; revenue is stored as a boxed Float.
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        try{
            // An empty string does not parse as a JSON object, so callers with no extras should
            // pass {} to still get the revenue event; for example, ("purchase", "USD", 0.99f,
            // "{}") logs currency USD and revenue 0.99.
            JSONObject jsonObject = new JSONObject(paramStr);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()){
                String key = keys.next();
                eventValue.put(key, jsonObject.get(key));
            }
            AppsFlyerLib.getInstance().logEvent(app,eventName,eventValue);
        }catch(Exception e){
            Log.i(AdjustUtils.TAG, "trackRevenueEvent error:"+eventName);
        }
    }

    /**
     * This and every lifecycle override below only forward this instance and their arguments to
     * SDKLifecycleDispatcher.
     */
    @Override
    public void onResume() {
        SDKLifecycleDispatcher.onResume(this);
    }

    @Override
    public void onPause() {
        SDKLifecycleDispatcher.onPause(this);
    }

    @Override
    public void onDestroy() {
        SDKLifecycleDispatcher.onDestroy(this);
    }

    @Override
    public void onStart() {
        SDKLifecycleDispatcher.onStart(this);
    }

    @Override
    public void onStop() {
        SDKLifecycleDispatcher.onStop(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SDKLifecycleDispatcher.onSaveInstanceState(this,outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKLifecycleDispatcher.onRestoreInstanceState(this,savedInstanceState);
    }

    @Override
    public void onRestart() {
        SDKLifecycleDispatcher.onRestart(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKLifecycleDispatcher.onActivityResult(this,requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKLifecycleDispatcher.onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKLifecycleDispatcher.onNewIntent(this,intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKLifecycleDispatcher.onConfigurationChanged(this,newConfig);
    }

    @Override
    public void onLowMemory() {
        SDKLifecycleDispatcher.onLowMemory(this);
    }

    @Override
    public void onBackPressed() {
        SDKLifecycleDispatcher.onBackPressed(this);
    }
}
