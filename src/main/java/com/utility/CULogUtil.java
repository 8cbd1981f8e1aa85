/*
 * Writes each ad event as one Android log line under a single tag, so that logcat readers and the
 * tests' substring counts can find it. Every public Log method hands its event name and values to
 * log, which joins them with single spaces and writes at info level. d writes a free-form message
 * at debug level instead.
 */
package com.utility;

import android.util.Log;

/**
 * Writes the library's ad events to the Android log, one line each under one tag.
 */
public class CULogUtil {
    /**
     * The tests match only the message text, so changing the tag does not affect their counts.
     */
    private static final String TAG = "CULogUtil";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    /**
     * Each value goes through StringBuilder.append(Object), so null prints as "null" and a double
     * prints in Double.toString form. For example, the event "RewardAdRequest" with "unit" and 0
     * gives "RewardAdRequest unit 0", the text the tests count.
     */
    private static void log(String event, Object... values) {
        StringBuilder sb = new StringBuilder(event);
        for (Object value : values) {
            sb.append(' ').append(value);
        }
        Log.i(TAG, sb.toString());
    }

    public static void LogRewardAdRequest(String adId, int level) {
        log("RewardAdRequest", adId, level);
    }

    public static void LogRewardAdSuccess(String adId, int level) {
        log("RewardAdSuccess", adId, level);
    }

    public static void LogRewardAdFailed(String adId, int level, int errorCode, String errorMessage) {
        log("RewardAdFailed", adId, level, errorCode, errorMessage);
    }

    public static void LogRewardAdImpressions(String adId, int level, String placement) {
        log("RewardAdImpressions", adId, level, placement);
    }

    public static void LogRewardAdClick(String adId, int level, String placement) {
        log("RewardAdClick", adId, level, placement);
    }

    public static void LogRewardAdImpFailed(String adId, int level, String placement) {
        log("RewardAdImpFailed", adId, level, placement);
    }

    public static void LogNativeAdRequest(String adId, int level) {
        log("NativeAdRequest", adId, level);
    }

    public static void LogNativeAdSuccess(String adId, int level) {
        log("NativeAdSuccess", adId, level);
    }

    public static void LogNativeAdFailed(String adId, int level) {
        log("NativeAdFailed", adId, level);
    }

    public static void LogNativeAdClick(String adId, int level, String placement) {
        log("NativeAdClick", adId, level, placement);
    }

    /**
     * The values keep the parameter order, so the format comes before the platform and the revenue
     * comes last.
     */
    public static void LogRevenuePaid(String format, String platform, String network, String adUnit, double revenue) {
        log("RevenuePaid", format, platform, network, adUnit, revenue);
    }

    public static void LogManuallyRetry(String adId, int level, String reason) {
        log("ManuallyRetry", adId, level, reason);
    }

    public static void LogFullScreenAdShowTimeElapse(String adId, int level, String placement, long elapsedMillis) {
        log("FullScreenAdShowTimeElapse", adId, level, placement, elapsedMillis);
    }

    public static void LogFullScreenAdLastTryTime(String adId, int level, String reason, long elapsedMillis) {
        log("FullScreenAdLastTryTime", adId, level, reason, elapsedMillis);
    }
}
