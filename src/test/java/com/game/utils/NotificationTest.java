/*
 * Robolectric tests for ApplicationUtil's local notifications: sendNotification schedules an alarm
 * per request, AlarmReceiver posts the notification when it fires, requests made without
 * permission wait for the grant, and cancelAllPendingNotification clears the alarm ids stored in
 * SharedPreferences. The shadow AlarmManager and NotificationManager are inspected directly, and
 * each test starts from a launched activity and a game channel.
 */
package com.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cocos.game.AppActivity;
import com.cocos.game.R;
import com.cocos.lib.GlobalObject;
import com.game.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private AppActivity activity;
    private NotificationManager notifications;
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        SDKManager.shared().clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The game channel is created with an empty description, which
        // createChannelSetsDescriptionOnlyWhenGiven expects to leave unset.
        ApplicationUtil.createChannel("game", "Game", "", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Trigger times of all scheduled alarms, in the order the shadow lists them, so tests can
     * compare whole schedules at once.
     */
    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    @Test
    public void createChannelSetsDescriptionOnlyWhenGiven() {
        ApplicationUtil.createChannel("news", "News", "Daily news", NotificationManager.IMPORTANCE_HIGH);
        assertEquals("News", notifications.getNotificationChannel("news").getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("news").getImportance());
        assertEquals("Daily news", notifications.getNotificationChannel("news").getDescription());
        assertNull(notifications.getNotificationChannel("game").getDescription());
    }

    @Test
    public void firedAlarmPostsNotificationThatOpensGame() {
        // The time string is epoch milliseconds; it becomes the trigger time of an RTC_WAKEUP
        // alarm that is allowed to fire while idle.
        ApplicationUtil.sendNotification("Energy", "Your energy is full", "4102444800000", "game", 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(4102444800000L, alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.allowWhileIdle);

        alarms.fireAlarm(alarm);
        // Firing sends the alarm's broadcast; idling the main looper delivers it to the receiver
        // before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("Energy", shadowOf(posted).getContentTitle());
        assertEquals("Your energy is full", shadowOf(posted).getContentText());
        assertEquals("game", posted.getChannelId());
        // Local notifications use the launcher icon, unlike pushed ones, which use
        // ic_stat_ic_notification.
        assertEquals(R.mipmap.ic_launcher, posted.getSmallIcon().getResId());
        assertEquals(AppActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void rescheduledIdPostsItsNewText() {
        ApplicationUtil.sendNotification("Old", "old", "4102444800000", "game", 6);
        // Both requests use notifyId 6; whichever alarm fires, the posted text is the second
        // request's, so a later request replaces an earlier one with the same id.
        ApplicationUtil.sendNotification("New", "new", "4102444800001", "game", 6);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New", shadowOf(shadowOf(notifications).getNotification(6)).getContentTitle());
    }

    @Test
    public void alarmWithoutActivityOpensLauncher() {
        // With no current activity the receiver must still build the tap intent, which is expected
        // to name AppActivity.
        GlobalObject.setActivity(null);
        Intent intent = new Intent().putExtra("title", "Later").putExtra("channelId", "game").putExtra("notifyId", 8);
        new AlarmReceiver().onReceive(activity, intent);
        Notification posted = shadowOf(notifications).getNotification(8);
        assertEquals(AppActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void requestWithoutPermissionIsReplayedOnlyAfterGrant() {
        shadowOf(notifications).setNotificationsEnabled(false);
        // Notifications are disabled, so the request triggers a POST_NOTIFICATIONS request with
        // code 100 instead of an alarm.
        ApplicationUtil.sendNotification("Denied", "never", "4102444800000", "game", 1);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial drops the waiting request: this one is never scheduled, even after the later
        // grant.
        assertEquals(List.of(), alarmTimes());

        ApplicationUtil.sendNotification("First", "a", "4102444800001", "game", 2);
        ApplicationUtil.sendNotification("Second", "b", "4102444800002", "game", 3);
        assertEquals(List.of(), alarmTimes());
        shadowOf(notifications).setNotificationsEnabled(true);
        activity.onRequestPermissionsResult(100, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Requests made while disabled are replayed on the grant in the order they were made; the
        // earlier denied one is not among them.
        assertEquals(List.of(4102444800001L, 4102444800002L), alarmTimes());
    }

    @Test
    public void cancelAllPendingNotificationCancelsRecordedAlarms() {
        // Called first so any ids already recorded are gone before the two requests below are
        // counted.
        ApplicationUtil.cancelAllPendingNotification();
        ApplicationUtil.sendNotification("A", "a", "4102444800000", "game", 4);
        ApplicationUtil.sendNotification("B", "b", "4102444800001", "game", 5);
        assertEquals(2, alarms.getScheduledAlarms().size());
        ApplicationUtil.cancelAllPendingNotification();
        assertEquals(List.of(), alarmTimes());
        // The ids live in SharedPreferences App under notifyIDs, and cancelling leaves an empty
        // string rather than removing the key.
        assertEquals("", activity.getSharedPreferences("App", Context.MODE_PRIVATE).getString("notifyIDs", null));
    }
}
