/*
 * Robolectric tests for the Firebase side. Script events sent through the JS bridge and direct
 * FireBaseUtil calls are checked through the log lines written by the analytics and crashlytics
 * stubs. MyFirebaseMessagingService is checked for posting pushed notifications, downloading their
 * image, asking for permission and logging new tokens. The logged helper is shared with
 * AfUtilsTest.
 */
package com.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.cocos.game.AppActivity;
import com.cocos.game.R;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private AppActivity activity;

    @Before
    public void start() {
        // Launching AppActivity runs the SDKs' init against a manager emptied first;
        // scriptEventsReachAnalytics expects the bridge listeners to be in place after this.
        SDKManager.shared().clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Returns the first log item under tag whose message starts with message, or null when none
     * matches, so callers assert on prefixes rather than full lines.
     */
    static ShadowLog.LogItem logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return item;
            }
        }
        return null;
    }

    private static RemoteMessage notificationMessage(String image) {
        Bundle payload = new Bundle();
        // gcm.n.e set to 1 marks the payload as a notification message, so getNotification() is
        // not null; without it, as in the data-only test, the message carries data alone.
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "Gift");
        payload.putString("gcm.n.body", "A gift waits for you");
        payload.putString("gcm.n.image", image);
        return new RemoteMessage(payload);
    }

    @Test
    public void scriptEventsReachAnalytics() {
        JsbBridgeWrapper bridge = JsbBridgeWrapper.getInstance();
        // params is itself a JSON string inside the outer JSON, hence the doubled escaping; the
        // test expects it to be parsed into level=3 as an Integer.
        bridge.triggerScriptEvent("trackEvent", "{\"eventName\":\"level_up\",\"params\":\"{\\\"level\\\":3}\"}");
        bridge.triggerScriptEvent("setUserProperty", "{\"name\":\"vip\",\"value\":\"gold\"}");
        bridge.triggerScriptEvent("setUserID", " user-42 ");
        assertNotNull(logged("FirebaseAnalytics", "logEvent:level_up level=3:Integer"));
        assertNotNull(logged("FirebaseAnalytics", "setUserProperty:vip=gold"));
        // The id is passed through untrimmed, surrounding spaces included.
        assertNotNull(logged("FirebaseAnalytics", "setUserId: user-42 "));
    }

    @Test
    public void trackEventCopiesOnlyScalarValuesAndDropsMalformedParams() {
        // 5000000000 exceeds Integer.MAX_VALUE (2147483647), so it stays a Long while 3 becomes an
        // Integer; the array, object and null entries are expected to be left out.
        FireBaseUtil.trackEvent("shop", "{\"s\":\"gems\",\"i\":3,\"l\":5000000000,\"d\":0.5,\"b\":true,\"a\":[1],\"o\":{},\"n\":null}");
        String event = logged("FirebaseAnalytics", "logEvent:shop").msg;
        for (String value : new String[]{" s=gems:String", " i=3:Integer", " l=5000000000:Long", " d=0.5:Double", " b=true:Boolean"}) {
            assertTrue(event, event.contains(value));
        }
        assertFalse(event, event.contains(" a=") || event.contains(" o=") || event.contains(" n="));

        FireBaseUtil.trackEvent("broken", "{oops");
        // Malformed params send no event at all, only an error logged under FireBaseUtil.
        assertNull(logged("FirebaseAnalytics", "logEvent:broken"));
        assertNotNull(logged("FireBaseUtil", "trackEvent error:broken"));
    }

    @Test
    public void recordExceptionJoinsErrorAndStack() {
        FireBaseUtil.recordException("TypeError: x is undefined", "at main.js:10");
        // The error and the stack are joined with " stack:" between them into the message of the
        // recorded exception.
        assertEquals("TypeError: x is undefined stack:at main.js:10",
                logged("FirebaseCrashlytics", "recordException").throwable.getMessage());
    }

    @Test
    public void pushedNotificationIsShownWithDownloadedImage() throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gift.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
            // The server stops right after this call returns, yet the large icon is 16 pixels
            // wide, so the image download finishes inside onMessageReceived.
            service.onMessageReceived(notificationMessage("http://127.0.0.1:" + server.getAddress().getPort() + "/gift.png"));
        } finally {
            server.stop(0);
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pushed notifications are expected under id 1 on channel 0, with the
        // ic_stat_ic_notification small icon and an intent that opens AppActivity.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Gift", shadowOf(posted).getContentTitle());
        assertEquals("A gift waits for you", shadowOf(posted).getContentText());
        assertEquals("0", posted.getChannelId());
        assertEquals(R.drawable.ic_stat_ic_notification, posted.getSmallIcon().getResId());
        assertEquals(16, posted.getLargeIcon().getBitmap().getWidth());
        assertEquals(AppActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushWithoutPermissionRequestsItAndDataOnlyPostsNothing() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(notificationMessage(null));
        // Without POST_NOTIFICATIONS the service asks for it through the activity, with request
        // code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle data = new Bundle();
        data.putString("reward", "gems");
        // A Bundle lacking gcm.n.e is data-only, so nothing is posted even with the permission
        // granted.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void newTokenIsLogged() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        assertNotNull(logged("MyFirebaseMsgService", "onNewToken: token-1"));
    }
}
