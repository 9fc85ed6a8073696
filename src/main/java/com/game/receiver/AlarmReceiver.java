/*
 * Builds and posts a notification when a broadcast arrives, such as the exact alarm that
 * ApplicationUtil.sendNotification schedules. It takes the title, content, channel id and notify
 * id from the intent extras, with the notify id defaulting to 1. Tapping the notification starts
 * an activity, and the notification is removed once tapped.
 */
package com.game.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.cocos.lib.GlobalObject;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String channelId = intent.getStringExtra("channelId");
        // An intent without a notifyId extra posts under id 1, so such notifications replace each
        // other.
        int notifyId = intent.getIntExtra("notifyId",1);


        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping opens the class of GlobalObject.getActivity(), or the launcher when no activity
        // runs, as after the process was killed.
        Intent notificationIntent = GlobalObject.getActivity() != null ? new Intent(context, GlobalObject.getActivity().getClass())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Request code 0 is used for every notification, so all of them share one content
        // PendingIntent, which is rebuilt with the latest target intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // On Android 8.0 and later the channel should already exist, created for example by
        // ApplicationUtil.createChannel with the same id.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(com.cocos.game.R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();

        // Posting again under an id that is still shown replaces that notification instead of
        // adding another.
        notificationManager.notify(notifyId, notification);
    }
}
