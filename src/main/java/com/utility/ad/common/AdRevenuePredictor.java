/*
 * Sums each unit's paid revenue in micros under a lock and logs the running total.
 */
package com.utility.ad.common;

import com.utility.CULogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the running total of paid revenue, in micros, per ad unit.
 */
public class AdRevenuePredictor {
    private static final Map<String, Long> totalMicros = new HashMap<>();

    public static synchronized void reportAdRevenue(String adUnitId, long micros) {
        // A unit seen for the first time starts from 0, so two reports of 2500 give totals of 2500
        // and then 5000.
        long total = totalMicros.getOrDefault(adUnitId, 0L) + micros;
        totalMicros.put(adUnitId, total);
        CULogUtil.d(String.format(Locale.ENGLISH, "[PREDICTOR] %s paid %d micros, total %d", adUnitId, micros, total));
    }
}
