/*
 * Listener and reporter that records what it is told. One instance serves both listener types and
 * the reporter interface, and appends each callback to events as a short text line. Adjust's
 * revenue calls are captured as objects. The constructor resets the static state that tests share,
 * and the static helpers start the SDK, run the main looper and count log lines. Create a Recorder
 * before calling Recorder.start, since the constructor sets the SDK-ready flags back to false.
 */
package com.utility.ad;

import android.app.Activity;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.IActivityHandler;
import com.applovin.mediation.MaxAdServer;
import com.utility.ad.applovin.MaxMediationAdParser;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.common.AdRevReporter;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.nativead.UniNativeAdListener;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.rewarded.RewardedAdListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Records what the listeners, the reporters and Adjust are told, as lines such as "success unit".
 */
public class Recorder implements RewardedAdListener, UniNativeAdListener, AdRevReporter {
    /**
     * Tests compare these lines as whole lists, so their order matters.
     */
    public final List<String> events = new ArrayList<>();
    public final List<AdjustAdRevenue> adjustRevenues = new ArrayList<>();

    /** Clears what earlier tests left and records what reaches Adjust. */
    public Recorder() {
        MaxAdServer.reset();
        MaxMediationAdParser.ApplovinFinishInited = false;
        MaxMediationAdParser.APSRewardFinishLoad = false;
        AdManager.setAdjustEnabled(false);
        AdManager.setFirebaseReporter(null);
        AdManager.setFBReporter(null);
        try {
            // Adjust keeps its handler in a private field, so reflection swaps in a proxy and
            // Adjust's trackAdRevenue calls land in adjustRevenues.
            Field handler = Adjust.getDefaultInstance().getClass().getDeclaredField("activityHandler");
            handler.setAccessible(true);
            handler.set(Adjust.getDefaultInstance(), Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{IActivityHandler.class}, (proxy, method, args) -> {
                        // Only trackAdRevenue is recorded; every other handler call returns null
                        // and does nothing.
                        if (method.getName().equals("trackAdRevenue")) {
                            adjustRevenues.add((AdjustAdRevenue) args[0]);
                        }
                        return null;
                    }));
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test at once, rather than letting it run without the
            // capture.
            throw new AssertionError(e);
        }
    }

    public static Activity activity() {
        // The activity is built but not set up; the tests create their ads with it.
        return Robolectric.buildActivity(Activity.class).get();
    }

    /** Starts the ads as the app does and lets the SDK report initialized. */
    public static void start() {
        AdManager.init(RuntimeEnvironment.getApplication());
        idle();
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving the clock, so delayed
        // retries stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        // Moves the looper clock forward and runs the tasks that fall due, which is how the tests
        // reach retries. For example, idleFor(3999) and then idleFor(1) crosses a 4-second retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** How many log lines hold the text, such as "RewardAdRequest unit". */
    public static int logged(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // This is a substring match, so "RewardAdRequest unit" counts the line
            // "RewardAdRequest unit 0".
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    @Override public void onSuccess(RewardedAd ad) { events.add("success " + ad.getID()); }
    @Override public void onFailure(RewardedAd ad) { events.add("failure " + ad.getID()); }
    @Override public void onClick(RewardedAd ad) { events.add("click " + ad.getID()); }
    @Override public void onDismiss(RewardedAd ad) { events.add("dismiss " + ad.getID()); }
    @Override public void onFinishWithReward(RewardedAd ad) { events.add("reward " + ad.getID()); }
    @Override public void onShow(RewardedAd ad, String platform, String adUnit) { events.add("show " + platform + " " + adUnit); }
    @Override public void onSuccess(UniNativeAd ad) { events.add("success " + ad.getID()); }
    @Override public void onFailure(UniNativeAd ad, String message) { events.add("failure " + ad.getID() + " " + message); }
    @Override public void onClick(UniNativeAd ad) { events.add("click " + ad.getID()); }

    @Override
    public void onAdRevenuePaid(AbstractAd ad, double revenue, String platform, String network, String adUnit, String placement, String format) {
        // The revenue is concatenated in Double.toString form, so 0.0025 appears as "0.0025".
        events.add("revenue " + revenue + " " + platform + " " + network + " " + adUnit + " " + format);
    }

    @Override
    public void onAdRevPaid(String platform, String network, String adUnit, String format, double revenue, String currency) {
        events.add("reported " + platform + " " + network + " " + adUnit + " " + format + " " + revenue + " " + currency);
    }
}
