/*
 * Drives ApplovinNativeAd against MaxAdServer after the SDK is up. It covers a full load with
 * revenue reporting, empty getters, retry timing, isLoaded starting loads, expiry, reload and
 * onDestroy. Each step is checked by how many NativeAdRequest lines were logged.
 */
package com.utility.ad.applovin;

import com.applovin.mediation.MaxAdServer;
import com.utility.ad.AdManager;
import com.utility.ad.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplovinNativeAdTest {
    private Recorder recorder;
    private ApplovinNativeAd ad;

    @Before
    public void setUp() {
        recorder = new Recorder();
        Recorder.start();
        ad = MaxMediationAdParser.createNativeAd(Recorder.activity(), "native", true);
    }

    private void fill() {
        MaxAdServer.fillNative("native", "Pangle", 0.0025, "Title", "Body", "Install", "Studio",
                "https://example.com/icon.png", 4.5);
    }

    private int requests() {
        return Recorder.logged("NativeAdRequest native");
    }

    @Test
    public void loadsGivesTheAdsTextsAndReportsRevenueAndClicks() {
        fill();
        // Both reporters are the recorder, so each paid impression appears as two "reported" lines
        // before the listener's "revenue" line.
        AdManager.setAdjustEnabled(true);
        AdManager.setFirebaseReporter(recorder);
        AdManager.setFBReporter(recorder);
        ad.load(recorder);
        Recorder.idle();
        assertTrue(ad.isLoaded());
        assertEquals(List.of("Title", "Body", "Install", "Studio", "https://example.com/icon.png"), List.of(
                ad.getAdHeadline(), ad.getAdBodyText(), ad.getAdCallToAction(), ad.getAdvertiserName(), ad.getIconUrl()));
        assertEquals(4.5, ad.getStarRating(), 0);
        // The 0.0025 fill reads back as 2.5 per thousand.
        assertEquals(2.5, ad.getRevenue(), 1e-9);
        assertTrue(ad.createInterstitialPopulateHelper() instanceof ApplovinInterstitialNativePopulateHelper);

        MaxAdServer.recordImpression("native");
        MaxAdServer.click("native");
        Recorder.idle();
        assertEquals(List.of("success native", "reported Max Pangle native NATIVE 0.0025 USD",
                "reported Max Pangle native NATIVE 0.0025 USD", "revenue 0.0025 Max Pangle native NATIVE",
                "click native"), recorder.events);
        assertEquals("applovin_max_sdk", recorder.adjustRevenues.get(0).getSource());
        // 0.0025 dollars is 2500 micros, the predictor's total after this single impression.
        assertEquals(1, Recorder.logged("total 2500"));
    }

    @Test
    public void theGettersAreEmptyWhileNoAdIsHeld() {
        assertEquals(List.of("", "", "", "", ""), List.of(
                ad.getAdHeadline(), ad.getAdBodyText(), ad.getAdCallToAction(), ad.getAdvertiserName(), ad.getIconUrl()));
        assertEquals(0, ad.getStarRating(), 0);
        assertNull(ad.getNativeAdData());
    }

    @Test
    public void failuresScheduleOneRetryAtATimeWithAGrowingDelayResetBySuccess() {
        ad.load(recorder);
        ad.reload();
        // Both the load and the reload fail, yet only one retry is scheduled: after 2 seconds
        // there is one more request, making 3.
        Recorder.idle();
        assertEquals(List.of("failure native No Fill", "failure native No Fill"), recorder.events);
        Recorder.idleFor(2_000);
        assertEquals(3, requests());
        // The next delay doubles to 4 seconds, so 3999 ms adds nothing and the next millisecond
        // adds request 4.
        Recorder.idleFor(3_999);
        assertEquals(3, requests());
        Recorder.idleFor(1);
        assertEquals(4, requests());

        fill();
        // The 8-second retry is the fifth request, and it succeeds.
        Recorder.idleFor(8_000);
        assertTrue(ad.isLoaded());
        MaxAdServer.removeFill("native");
        // Expiry makes a sixth request at once, which fails. The earlier success reset the delay,
        // so the retry after 2 seconds is the seventh request.
        MaxAdServer.expire("native");
        Recorder.idle();
        Recorder.idleFor(2_000);
        assertEquals(7, requests());
    }

    @Test
    public void isLoadedLoadsOnlyWhenIdleAndReplacesARetryWaitingOver120Seconds() {
        assertFalse(ad.isLoaded());
        // The second call sees a load in flight and starts none.
        assertFalse(ad.isLoaded());
        assertEquals(1, requests());
        Recorder.idle();
        assertFalse(ad.isLoaded());
        // The clock moves without running the looper, so the waiting retry does not fire; at 120
        // seconds isLoaded still leaves it in place.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(120));
        assertFalse(ad.isLoaded());
        assertEquals(1, requests());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        fill();
        assertFalse(ad.isLoaded());
        // Once the wait passes 120 seconds, isLoaded replaces the retry with a fresh request.
        assertEquals(2, requests());
        Recorder.idleFor(64_000);
        assertTrue(ad.isLoaded());
        // The count is still 2 after 64 seconds, so the replaced retry was cancelled rather than
        // left to fire.
        assertEquals(2, requests());
    }

    @Test
    public void anExpiredAdIsDestroyedAndReplacedAtOnce() {
        fill();
        ad.load(recorder);
        Recorder.idle();
        MaxAdServer.removeFill("native");
        MaxAdServer.expire("native");
        Recorder.idle();
        // The expired ad is replaced at once by a second request, which finds no fill.
        assertEquals(2, requests());
        assertEquals("", ad.getAdHeadline());
        MaxAdServer.recordImpression("native");
        Recorder.idle();
        // The impression after expiry produces no revenue events.
        assertEquals(List.of("success native", "failure native No Fill"), recorder.events);
    }

    @Test
    public void reloadCancelsTheWaitingRetryAndRequests() {
        ad.load(recorder);
        Recorder.idle();
        fill();
        ad.reload();
        assertEquals(2, requests());
        Recorder.idleFor(64_000);
        // No third request comes within 64 seconds, so the waiting retry was cancelled.
        assertEquals(2, requests());
        assertTrue(ad.isLoaded());
    }

    @Test
    public void onDestroyReleasesTheAdAndTheLoader() {
        fill();
        ad.load(recorder);
        Recorder.idle();
        ad.onDestroy(Recorder.activity());
        assertNull(ad.getNativeAdData());
        MaxAdServer.recordImpression("native");
        MaxAdServer.click("native");
        Recorder.idle();
        // After onDestroy, impressions and clicks reach no listener or reporter.
        assertEquals(List.of("success native"), recorder.events);
    }
}
