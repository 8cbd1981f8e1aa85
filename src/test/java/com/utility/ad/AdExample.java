/*
 * Runs the whole library once under Robolectric against MaxAdServer. It fills the units and starts
 * the SDK, then creates a plain rewarded ad, a PAM pair and a native ad, and loads, shows and
 * reads them. Each listener prints with its own prefix, so the console shows which ad each
 * callback belongs to. Nothing is asserted; the printed lines are the result.
 */
package com.utility.ad;

import android.app.Activity;

import com.applovin.mediation.MaxAdServer;
import com.utility.ad.applovin.MaxMediationAdParser;
import com.utility.ad.common.AbstractAd;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.nativead.UniNativeAdListener;
import com.utility.ad.rewarded.PamRewardedAd;
import com.utility.ad.rewarded.PamRewardedAdImpl;
import com.utility.ad.rewarded.RewardedAd;
import com.utility.ad.rewarded.RewardedAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's part: starts the ads, loads and shows them and prints what the listeners are told.
 * Run it with: mvn -q test -Dtest=AdExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    /**
     * One class serves both listener types, so the same type can be passed to rewarded and native
     * loads.
     */
    static class PrintingListener implements RewardedAdListener, UniNativeAdListener {
        private final String name;

        PrintingListener(String name) {
            this.name = name;
        }

        private void print(String event) {
            System.out.println("[" + name + "] " + event);
        }

        @Override public void onSuccess(RewardedAd ad) { print("loaded " + ad.getID()); }
        @Override public void onFailure(RewardedAd ad) { print("load failed " + ad.getID()); }
        @Override public void onClick(RewardedAd ad) { print("clicked " + ad.getID()); }
        @Override public void onDismiss(RewardedAd ad) { print("dismissed " + ad.getID()); }
        @Override public void onFinishWithReward(RewardedAd ad) { print("rewarded " + ad.getID()); }
        @Override public void onShow(RewardedAd ad, String platform, String adUnit) { print("shown " + adUnit + " on " + platform); }
        @Override public void onSuccess(UniNativeAd ad) { print("loaded " + ad.getID()); }
        @Override public void onFailure(UniNativeAd ad, String message) { print("load failed: " + message); }
        @Override public void onClick(UniNativeAd ad) { print("clicked " + ad.getID()); }

        @Override
        public void onAdRevenuePaid(AbstractAd ad, double revenue, String platform, String network, String adUnit, String placement, String format) {
            // Revenue is rounded to four decimals, so 0.012 prints as 0.0120.
            print(String.format("revenue paid %.4f USD by %s through %s for %s (%s)", revenue, network, platform, adUnit, format));
        }
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reset first so that fills left from another run cannot serve these units.
        MaxAdServer.reset();
        MaxAdServer.fill("rewarded-unit", "AppLovin", 0.012);
        MaxAdServer.fill("pam-low-unit", "Mintegral", 0.004);
        MaxAdServer.fill("pam-high-unit", "Unity", 0.03);
        MaxAdServer.fillNative("native-unit", "Pangle", 0.0025, "Build your city", "A city builder for every day.",
                "Install", "Example Games", "https://example.com/icon.png", 4.5);

        // Set before any show so that the rewarded impression is logged with this placement.
        AdManager.rewardPlace = "level_end";
        // Starts the SDK. Its initialized callback runs only when the main looper is idled below,
        // so the loads asked for next wait until then.
        AdManager.init(activity);

        RewardedAd rewarded = MaxMediationAdParser.createRewardedAd(activity, "rewarded-unit");
        // The ranges [0, 0.01) and [0.01, 1) do not overlap, so any average in [0, 1) picks
        // exactly one child.
        PamRewardedAd low = MaxMediationAdParser.createPamRewardedAd("pam-low-unit", 0, 0.01);
        PamRewardedAd high = MaxMediationAdParser.createPamRewardedAd("pam-high-unit", 0.01, 1);
        PamRewardedAdImpl pam = new PamRewardedAdImpl(Arrays.asList(low, high), 10);
        UniNativeAd nativeAd = MaxMediationAdParser.createNativeAd(activity, "native-unit", true);

        rewarded.load(new PrintingListener("MAX rewarded"));
        pam.load(new PrintingListener("PAM rewarded"));
        nativeAd.load(new PrintingListener("MAX native"));
        // Runs the SDK callback, which releases the three held loads, and then delivers their
        // results to the printing listeners.
        shadowOf(activity.getMainLooper()).idle();

        System.out.println("rewarded ad loaded: " + rewarded.isLoaded() + ", PAM ad loaded: " + pam.isLoaded());
        // The show callbacks are printed only after the next idle.
        rewarded.show();
        pam.show();
        shadowOf(activity.getMainLooper()).idle();

        // getRevenue reads back per thousand impressions, so the 0.0025 fill prints as 2.5.
        System.out.println("native ad: " + nativeAd.getAdHeadline() + " | " + nativeAd.getAdBodyText() + " | "
                + nativeAd.getAdCallToAction() + " | " + nativeAd.getAdvertiserName() + " | " + nativeAd.getIconUrl()
                + " | " + nativeAd.getStarRating() + " stars | " + nativeAd.getRevenue() + " USD per thousand");
        // A recorded impression makes the native ad report its revenue, which the final idle
        // prints.
        MaxAdServer.recordImpression("native-unit");
        shadowOf(activity.getMainLooper()).idle();
    }
}
