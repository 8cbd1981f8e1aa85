/*
 * Drives MaxRewardedAdImpl against MaxAdServer after the SDK is up. It covers load, show and
 * reward with revenue reporting, retry delays, isLoaded starting loads, network recovery, failed
 * display, provider exclusion and extra parameters. Requests are counted from the RewardAdRequest
 * log lines.
 */
package com.utility.ad.applovin;

import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAdServer;
import com.utility.ad.AdManager;
import com.utility.ad.Recorder;
import com.utility.ad.common.AbstractAd.ADProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MaxRewardedAdImplTest {
    private Recorder recorder;
    private MaxRewardedAdImpl ad;

    @Before
    public void setUp() {
        recorder = new Recorder();
        Recorder.start();
        ad = MaxMediationAdParser.createRewardedAd(Recorder.activity(), "unit");
    }

    private int requests() {
        return Recorder.logged("RewardAdRequest unit");
    }

    @Test
    public void loadsShowsRewardsAndReloadsWithRevenueReported() {
        MaxAdServer.fill("unit", "AppLovin", 0.002);
        // Only the Firebase reporter is set, so each paid impression gives one "reported" line;
        // Adjust is enabled, so it records the impression too.
        AdManager.setFirebaseReporter(recorder);
        AdManager.setAdjustEnabled(true);
        AdManager.rewardPlace = "level_end";
        ad.load(recorder);
        Recorder.idle();
        assertTrue(ad.isLoaded());
        // The 0.002 fill reads back as 2.0 per thousand.
        assertEquals(2.0, ad.getRevenue(), 1e-9);

        assertTrue(ad.show());
        Recorder.idle();
        // After the reward and dismissal the ad loads again by itself, which gives the final
        // "success unit".
        assertEquals(List.of("success unit", "show max unit", "reported Max AppLovin unit REWARDED 0.002 USD",
                "revenue 0.002 Max AppLovin unit REWARDED", "reward unit", "dismiss unit", "success unit"), recorder.events);
        assertEquals(1, Recorder.logged("total 2000"));
        // The level logs as 0, and the placement comes from AdManager.rewardPlace set above.
        assertEquals(1, Recorder.logged("RewardAdImpressions unit 0 level_end"));
        AdjustAdRevenue adjust = recorder.adjustRevenues.get(0);
        assertEquals("applovin_max_sdk", adjust.getSource());
        assertEquals(0.002, adjust.getRevenue(), 1e-12);
        assertEquals("AppLovin", adjust.getAdRevenueNetwork());

        MaxAdServer.click("unit");
        Recorder.idle();
        assertEquals("click unit", recorder.events.get(recorder.events.size() - 1));
        assertEquals(1, Recorder.logged("RewardAdClick unit 0 level_end"));
    }

    @Test
    public void aFailedLoadIsRetriedAfterAGrowingDelayCappedAt64Seconds() {
        ad.load(recorder);
        Recorder.idle();
        assertEquals(List.of("failure unit"), recorder.events);
        // Each failure doubles the wait from 2 seconds up to a cap of 64, which then repeats. One
        // millisecond before each delay nothing is sent, and at the delay exactly one request is.
        for (long delay : new long[]{2, 4, 8, 16, 32, 64, 64}) {
            int before = requests();
            Recorder.idleFor(delay * 1000 - 1);
            assertEquals(before, requests());
            Recorder.idleFor(1);
            assertEquals(before + 1, requests());
        }
    }

    @Test
    public void isLoadedStartsALoadOnlyWhenIdleAndReplacesARetryWaitingOver120Seconds() {
        MaxAdServer.fill("unit", "AppLovin", 0.002);
        assertFalse(ad.isLoaded());
        // A load is already in flight, so the second call starts nothing.
        assertFalse(ad.isLoaded());
        assertEquals(1, requests());
        Recorder.idle();
        assertTrue(ad.isLoaded());

        MaxAdServer.removeFill("unit");
        // Expiry with no fill replaces the ad with a second request that fails, and the retry it
        // schedules keeps isLoaded from starting another.
        MaxAdServer.expire("unit");
        Recorder.idle();
        assertFalse(ad.isLoaded());
        Recorder.idle();
        assertFalse(ad.isLoaded());
        assertEquals(2, requests());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(120));
        assertFalse(ad.isLoaded());
        assertEquals(2, requests());
        // One second past 120, the waiting retry is replaced and isLoaded starts request 3.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        MaxAdServer.fill("unit", "AppLovin", 0.002);
        assertFalse(ad.isLoaded());
        assertEquals(3, requests());
        Recorder.idleFor(64_000);
        assertTrue(ad.isLoaded());
        // The old retry never fires within 64 seconds, so it was cancelled.
        assertEquals(3, requests());
    }

    @Test
    public void networkBackCancelsTheWaitingRetryAndResetsTheDelay() {
        ad.load(recorder);
        Recorder.idle();
        Recorder.idleFor(2_000);
        assertEquals(2, requests());
        ad.onNetworkBecomeAvailable();
        // The returning network sends a request at once and cancels the 4-second retry that was
        // waiting.
        assertEquals(3, requests());
        Recorder.idle();
        Recorder.idleFor(2_000);
        // The delay restarts at 2 seconds after that failure, giving request 4.
        assertEquals(4, requests());
    }

    @Test
    public void aFailedDisplayReloadsAndDismisses() {
        MaxAdServer.fill("unit", "AppLovin", 0.002);
        ad.load(recorder);
        Recorder.idle();
        MaxAdServer.failNextDisplay("unit");
        assertTrue(ad.show());
        Recorder.idle();
        // A failed display gives no show, revenue or reward events, only a dismissal and a fresh
        // load, while show still returns true.
        assertEquals(List.of("success unit", "dismiss unit", "success unit"), recorder.events);
    }

    @Test
    public void theExcludedProviderIsNotLoadedAndDoesNotShow() {
        MaxAdServer.fill("unit", "AppLovin", 0.002);
        ad.load(recorder);
        Recorder.idle();
        // Excluding ADP_MAX hides this MAX ad from both calls, and nothing is shown.
        assertFalse(ad.isLoaded(ADProvider.ADP_MAX));
        assertFalse(ad.show(ADProvider.ADP_MAX));
        Recorder.idle();
        assertEquals(List.of("success unit"), recorder.events);
        assertTrue(ad.isLoaded(ADProvider.ADP_INNER));
        // Excluding the other provider leaves the ad loaded and showable.
        assertTrue(ad.show(ADProvider.ADP_INNER));
    }

    @Test
    public void anExtraParameterReachesTheMaxAd() {
        ad.setExtraParameter("disable_auto_retries", "true");
        // The key and value reach MaxAdServer's record for the unit unchanged.
        assertEquals("true", MaxAdServer.getExtraParameters("unit").get("disable_auto_retries"));
    }
}
