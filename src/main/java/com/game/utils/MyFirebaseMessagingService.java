/*
 * Receives Firebase Cloud Messaging pushes and shows them as system notifications.
 * onMessageReceived reads the notification payload. On Android 13 and later, without
 * POST_NOTIFICATIONS permission, it asks for the permission through the current activity from
 * GlobalObject and shows nothing. Otherwise showNotifyMsg builds a notification that reopens that
 * activity, can add an image fetched from the payload URL, ensures the channel exists on Android 8
 * and later, and posts it. Both paths need GlobalObject.getActivity() to return a live activity.
 */
package com.game.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.cocos.game.R;
import com.cocos.lib.GlobalObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Downloads and decodes on the calling thread; IOExceptions propagate, the result is null when
     * BitmapFactory cannot decode the stream, and finally always disconnects.
     */
    private static Bitmap getBitmapFromURL(String src) throws IOException {
        java.net.URL url = new java.net.URL(src);
        HttpURLConnection connection = (HttpURLConnection) url
                .openConnection();
        connection.setDoInput(true);
        connection.connect();
        Bitmap myBitmap;
        try (InputStream input = connection.getInputStream()) {
            myBitmap = BitmapFactory.decodeStream(input);
        } finally {
            connection.disconnect();
        }
        return myBitmap;
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());

        // Data-only messages, which carry no notification block, are ignored.
        if (message.getNotification() != null) {
            String title = message.getNotification().getTitle();
            String text = message.getNotification().getBody();
            // String.valueOf turns a null image Uri into the text "null".
            String imgUrl = String.valueOf(message.getNotification().getImageUrl());

            // The runtime check only applies from API 33; older versions post straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(GlobalObject.getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // In this branch the message is not shown; only the permission request is made,
                // with request code 1.
                ActivityCompat.requestPermissions(GlobalObject.getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            } else {
                showNotifyMsg(title, text, imgUrl);
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is only logged; it is not stored or sent anywhere here.
        Log.d(TAG, "onNewToken: " + token);
    }

    protected void showNotifyMsg(String title, String text, String imgUrl) {
        Log.d(TAG, "title: " + title + ", body: " + text + ", imgUrl: " + imgUrl);
        // Targets the class of the running game activity; CLEAR_TOP removes any activities above
        // it when it is opened.
        Intent intent = new Intent(this, GlobalObject.getActivity().getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the intent fire only once, and from API 31 a mutability flag such as
        // FLAG_IMMUTABLE must be set.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The builder and the channel created below must use this same id, or the notification has
        // no matching channel on Android 8 and later.
        String channelId = "0";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this);
        // On Android 8 and later, sound, vibration and importance come from the channel; the
        // builder's priority, sound and defaults take effect only on older versions.
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setTicker(text)
                .setSound(defaultSoundUri)
                .setChannelId(channelId)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVibrate(new long[]{0, 100, 200, 300})
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent);

        if (imgUrl != "null") {
            Bitmap myBitmap = null;
            try {
                // A failed download leaves the bitmap null, and the notification is still posted
                // without a large icon.
                myBitmap = getBitmapFromURL(imgUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (myBitmap != null)
                notificationBuilder.setLargeIcon(myBitmap);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on every notification; creating an existing id again is allowed
        // by the platform and does not change its sound or vibration settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "notification", NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{0, 100, 200, 300});
            mChannel.setSound(defaultSoundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Every notification uses id 1, so a new push replaces the one shown before instead of
        // stacking.
        int id = 1;
        notificationManager.notify(id, notificationBuilder.build());
    }
}
