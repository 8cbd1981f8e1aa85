/*
 * Keeps process-wide ad settings in static fields: the application context, the Adjust switch, two
 * optional revenue reporters and the current placements. init must run before ads need the
 * context. It also starts the MAX SDK, whose callback releases loads that were waiting.
 */
package com.utility.ad;

import android.content.Context;

import com.utility.ad.applovin.MaxMediationAdParser;
import com.utility.ad.common.AdRevReporter;

/**
 * Holds what the app sets for the ads: the application context, whether Adjust runs, the revenue
 * reporters and the placement being shown.
 */
public class AdManager {
    /**
     * The tests see this value as the placement in the RewardAdImpressions and RewardAdClick log
     * lines.
     */
    public static String rewardPlace;
    public static String interPlace;

    private static Context context;
    private static boolean adjustEnabled = false;
    private static AdRevReporter firebaseReporter;
    private static AdRevReporter fbReporter;

    public static void init(Context context) {
        // Only the application context is kept, so no Activity is held alive through this field.
        AdManager.context = context.getApplicationContext();
        MaxMediationAdParser.initSdk(AdManager.context);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The app calls this once it has started Adjust itself.
     */
    public static void setAdjustEnabled(boolean enabled) {
        adjustEnabled = enabled;
    }

    public static boolean isAdjustEnabled() {
        return adjustEnabled;
    }

    public static void setFirebaseReporter(AdRevReporter reporter) {
        firebaseReporter = reporter;
    }

    public static AdRevReporter getFirebaseReporter() {
        return firebaseReporter;
    }

    public static void setFBReporter(AdRevReporter reporter) {
        fbReporter = reporter;
    }

    public static AdRevReporter getFBReporter() {
        return fbReporter;
    }
}
