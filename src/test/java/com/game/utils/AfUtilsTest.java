/*
 * Robolectric tests for AfUtils that replace the AppsFlyer SDK's logEvent with a recorder and
 * launch AppActivity so AfUtils is registered and initialised. They then check that the device id
 * is stable, that launch logging happens, and how event JSON is turned into logged values or
 * rejected. Log assertions reuse FirebaseTest.logged.
 */
package com.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.appsflyer.AFInAppEventParameterName;
import com.cocos.game.AppActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AfUtilsTest.ShadowAppsFlyer.class)
public class AfUtilsTest {
    /** Records the events that reach the SDK's logEvent, in place of sending them. */
    @Implements(className = "com.appsflyer.internal.AFa1eSDK")
    public static class ShadowAppsFlyer {
        /**
         * Static because Robolectric creates a shadow per shadowed object; cleared in start so
         * each test sees only its own events.
         */
        static List<Object[]> events = new ArrayList<>();

        @Implementation
        public void logEvent(Context context, String name, Map<String, Object> values) {
            events.add(new Object[]{name, values});
        }
    }

    @Before
    public void start() {
        ShadowAppsFlyer.events.clear();
        SDKManager.shared().clear();
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    @Test
    public void deviceIdIsTheStableAppsFlyerUid() {
        String uid = AfUtils.getDeviceID();
        assertFalse(uid.isEmpty());
        assertEquals(uid, AfUtils.getDeviceID());
    }

    @Test
    public void initAttributionLogsTheLaunchAnswer() throws InterruptedException {
        AfUtils.initAttribution("devKey123");
        // Polls for up to 100 rounds of 100 ms, idling the main looper each time so callbacks
        // posted there run, until the failure answer appears in the AfUtils log.
        for (int i = 0; i < 100 && FirebaseTest.logged("AfUtils", "Launch failed to be sent") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(FirebaseTest.logged("AfUtils", "Launch failed to be sent"));
    }

    @Test
    public void trackEventKeepsJsonTypesAndDropsMalformedJson() {
        AfUtils.trackEvent("level_up", "{\"level\":3,\"mode\":\"pvp\",\"win\":true}");
        AfUtils.trackEvent("broken", "{level");
        AfUtils.trackEvent("missing", null);
        // Only the well-formed JSON reaches logEvent; malformed text and null each give one error
        // log naming the event.
        assertEquals(1, ShadowAppsFlyer.events.size());
        assertEquals("level_up", ShadowAppsFlyer.events.get(0)[0]);
        // JSON types survive the conversion: 3 stays an Integer and true a Boolean rather than
        // strings.
        assertEquals(Map.of("level", 3, "mode", "pvp", "win", true), ShadowAppsFlyer.events.get(0)[1]);
        assertNotNull(FirebaseTest.logged("AfUtils", "trackEvent error:broken"));
        assertNotNull(FirebaseTest.logged("AfUtils", "trackEvent error:missing"));
    }

    @Test
    public void trackRevenueEventLetsJsonKeysOverride() {
        // Keys from the JSON are applied after the arguments, so its CURRENCY value EUR replaces
        // the USD argument while REVENUE keeps 1.99f.
        AfUtils.trackRevenueEvent("purchase", "USD", 1.99f, "{\"" + AFInAppEventParameterName.CURRENCY + "\":\"EUR\",\"item\":\"gems\"}");
        AfUtils.trackRevenueEvent("refund", "USD", 1.99f, "not json");
        assertEquals(1, ShadowAppsFlyer.events.size());
        assertEquals(Map.of(AFInAppEventParameterName.CURRENCY, "EUR", AFInAppEventParameterName.REVENUE, 1.99f, "item", "gems"),
                ShadowAppsFlyer.events.get(0)[1]);
        assertNotNull(FirebaseTest.logged(AdjustUtils.TAG, "trackRevenueEvent error:refund"));
    }
}
