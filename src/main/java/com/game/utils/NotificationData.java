/*
 * Immutable value holder: the constructor fixes the title, content, time, channel id and
 * notification id, and the getters return them unchanged, with no parsing or checks here.
 */
package com.game.utils;

/**
 * One sendNotification request, kept while the notification permission is being asked for.
 */
public class NotificationData {
    private String title;
    private String content;
    /**
     * Trigger time kept as text; NotificationTest passes epoch milliseconds such as 4102444800000
     * for an RTC_WAKEUP alarm.
     */
    private String time;
    private String channelId;
    private int notifyId;

    public NotificationData(String title, String content, String time, String channelId, int notifyId) {
        this.title = title;
        this.content = content;
        this.time = time;
        this.channelId = channelId;
        this.notifyId = notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getNotifyId() {
        return notifyId;
    }
}
