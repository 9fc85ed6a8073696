package com.game.utils;

/**
 * Holds the log tag that AfUtils.trackRevenueEvent reports its errors under.
 */
public class AdjustUtils {
    public static String TAG = "AdjustUtils";
}
