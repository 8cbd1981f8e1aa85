/*
 * Exercises PamRewardedAdImpl, which holds two child rewarded ads and loads the one whose revenue
 * range holds its average revenue, against the MaxAdServer stub. Each test sets or removes fills
 * on MaxAdServer, builds the implementation, loads through a Recorder and runs queued work with
 * Recorder.idle or idleFor. It then checks Recorder's events, its request count and the average
 * revenue history saved in the cc_logs preferences under pam_reward_last_rev. That history is
 * written before construction, because the constructor reads it to pick the starting child.
 */
package com.utility.ad.rewarded;

import android.content.Context;
import android.content.SharedPreferences;

import com.applovin.mediation.MaxAdServer;
import com.utility.ad.AdManager;
import com.utility.ad.Recorder;
import com.utility.ad.applovin.AdWithExtraParams;
import com.utility.ad.applovin.MaxMediationAdParser;
import com.utility.ad.common.AbstractAd.ADProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PamRewardedAdImplTest {
    private Recorder recorder;
    private PamRewardedAd low;
    private PamRewardedAd high;

    @Before
    public void setUp() {
        recorder = new Recorder();
        Recorder.start();
        // The two ranges meet at 0.01. The 0.005 and 0.002 averages land in low, and the 0.02,
        // 0.03 and 0.05 averages land in high.
        low = MaxMediationAdParser.createPamRewardedAd("low", 0, 0.01);
        high = MaxMediationAdParser.createPamRewardedAd("high", 0.01, 1);
    }

    private SharedPreferences prefs() {
        return AdManager.getContext().getSharedPreferences("cc_logs", Context.MODE_PRIVATE);
    }

    private PamRewardedAdImpl pam(String savedHistory, int window) {
        // The history must be stored before the constructor runs, because
        // theSavedHistoryPicksTheGroup checks an average that is already taken from it right after
        // construction.
        prefs().edit().putString("pam_reward_last_rev", savedHistory).commit();
        return new PamRewardedAdImpl(Arrays.asList(low, high), window);
    }

    private void pay(PamRewardedAdImpl pam, double revenue, String platform) {
        // Every payment is reported for the low child, from Mintegral, as REWARDED; only the
        // revenue and the platform string vary between calls.
        pam.onAdRevenuePaid(low, revenue, platform, "Mintegral", "low", null, "REWARDED");
    }

    private int requests() {
        // Counts the load requests of the low unit, which the retry test uses to time each retry.
        return Recorder.logged("RewardAdRequest low");
    }

    @Test
    public void loadsShowsForwardsAndMovesToTheGroupOfTheNewAverage() {
        MaxAdServer.fill("low", "Mintegral", 0.05);
        MaxAdServer.fill("high", "Unity", 0.03);
        AdManager.setFirebaseReporter(recorder);
        AdManager.setAdjustEnabled(true);
        PamRewardedAdImpl pam = new PamRewardedAdImpl(Arrays.asList(low, high), 10);
        pam.load(recorder);
        Recorder.idle();
        assertTrue(pam.isLoaded());
        assertTrue(pam.show());
        Recorder.idle();

        // The stub shows the ad as displayed, paid, rewarded and hidden, in that order. The 0.05
        // payment moves the average into high's range, so the reload after the dismissal asks
        // high, not low.
        assertEquals(List.of("success low", "show max low", "reported MAX Mintegral low REWARDED 0.05 USD",
                "revenue 0.05 MAX Mintegral low REWARDED", "reward low", "dismiss low", "success high"), recorder.events);
        assertEquals(0.05, pam.averageRevenue, 1e-12);
        // One payment with a window of 10 saves just that revenue, written with ten decimals.
        assertEquals("0.0500000000", prefs().getString("pam_reward_last_rev", ""));
        assertEquals("high", pam.getID());
        // A new instance reads the saved history back, so the average survives a restart.
        assertEquals(0.05, new PamRewardedAdImpl(Arrays.asList(low, high), 10).averageRevenue, 1e-12);
        assertEquals("applovin_max_sdk", recorder.adjustRevenues.get(0).getSource());
    }

    @Test
    public void theSavedHistoryPicksTheGroup() {
        MaxAdServer.fill("high", "Unity", 0.03);
        // With a window of 2, only 0.02 and 0.04 count, which gives 0.03, inside high's range; the
        // 5 lies past the window.
        PamRewardedAdImpl pam = pam("0.02;0.04;5", 2);
        assertEquals(0.03, pam.averageRevenue, 1e-12);
        pam.load(recorder);
        Recorder.idle();
        assertEquals(List.of("success high"), recorder.events);
    }

    @Test
    public void anUnmatchedAverageFallsBackToTheZeroGroupOnlyBeforeAGroupWasChosen() {
        // An average of 5 fits no range, so the first load falls back to low, the child whose
        // range starts at 0.
        PamRewardedAdImpl pam = pam("5", 1);
        pam.load(recorder);
        assertEquals("low", pam.getID());
        // With a window of 1, the average is just the latest payment, 0.02, so the implementation
        // switches to high.
        pay(pam, 0.02, "MAX");
        assertEquals("high", pam.getID());
        // An average of 5 again fits no range, but now high, already chosen, stays.
        pay(pam, 5, "MAX");
        assertEquals("high", pam.getID());
    }

    @Test
    public void revenueAtOrBelowOneHundredMillionthIsLeftOutAndAdmobIsReportedAsSuch() {
        AdManager.setAdjustEnabled(true);
        AdManager.setFBReporter(recorder);
        PamRewardedAdImpl pam = pam("0.005", 1);
        pam.load(recorder);
        // A revenue of 1e-8 is at the cutoff and is dropped entirely: the average does not change,
        // and nothing is reported or sent to Adjust.
        pay(pam, 1e-8, "Admob");
        assertEquals(0.005, pam.averageRevenue, 1e-12);
        assertEquals(List.of(), recorder.events);
        assertEquals(List.of(), recorder.adjustRevenues);

        // A revenue of 2e-8 passes, and the Admob platform goes to Adjust with the admob_sdk
        // source instead of applovin_max_sdk.
        pay(pam, 2e-8, "Admob");
        assertEquals(List.of("reported Admob Mintegral low REWARDED 2.0E-8 USD",
                "revenue 2.0E-8 Admob Mintegral low REWARDED"), recorder.events);
        assertEquals("admob_sdk", recorder.adjustRevenues.get(0).getSource());
    }

    @Test
    public void failedLoadsAreRetriedWithAGrowingDelayResetBySuccessAndNetworkBack() {
        PamRewardedAdImpl pam = pam("", 10);
        pam.load(recorder);
        Recorder.idle();
        assertEquals(List.of("failure low"), recorder.events);
        // Retries come 2000 after the first failure and 4000 after the second. The 2000 and 3999
        // here leave the third request one tick away, and the next 1 brings it.
        Recorder.idleFor(2_000);
        Recorder.idleFor(3_999);
        assertEquals(2, requests());
        Recorder.idleFor(1);
        assertEquals(3, requests());

        // When the network comes back, a request goes out at once, without waiting out the pending
        // delay.
        pam.onNetworkBecomeAvailable();
        assertEquals(4, requests());
        Recorder.idle();
        MaxAdServer.fill("low", "Mintegral", 0.002);
        // After that fourth request fails, the delay starts again at 2000, and this retry finds
        // the new fill.
        Recorder.idleFor(2_000);
        assertTrue(pam.isLoaded());

        // Showing starts a reload that fails for lack of fill. Its retry 2000 later is the seventh
        // request, which shows that the earlier success reset the delay to 2000.
        MaxAdServer.removeFill("low");
        pam.show();
        Recorder.idle();
        Recorder.idleFor(2_000);
        assertEquals(7, requests());
    }

    @Test
    public void isLoadedLoadsAgainWhenTheLoadedAdIsGone() {
        MaxAdServer.fill("low", "Mintegral", 0.002);
        PamRewardedAdImpl pam = pam("", 10);
        pam.load(recorder);
        Recorder.idle();
        // The expiry clears the stub's ready flag, so isLoaded answers false and starts a new
        // load, which succeeds on the next idle.
        MaxAdServer.expire("low");
        Recorder.idle();
        assertFalse(pam.isLoaded());
        Recorder.idle();
        assertTrue(pam.isLoaded());
    }

    @Test
    public void aChildNeedsItsParentAndAppliesAnExtraParameterStoredBeforeItsFirstLoad() {
        ((AdWithExtraParams) low).setExtraParameter("key", "value");
        // A child that no PamRewardedAdImpl holds yet throws on load, and the parameter set
        // earlier has not reached the ad unit.
        assertThrows(RuntimeException.class, () -> low.load(recorder));
        assertTrue(MaxAdServer.getExtraParameters("low").isEmpty());
        new PamRewardedAdImpl(Collections.singletonList(low), 1);
        // Once the parent is built, the child's first load passes the stored parameter on.
        low.load(recorder);
        assertEquals("value", MaxAdServer.getExtraParameters("low").get("key"));
    }

    @Test
    public void providersCannotBeExcluded() {
        MaxAdServer.fill("low", "Mintegral", 0.002);
        PamRewardedAdImpl pam = pam("", 10);
        pam.load(recorder);
        Recorder.idle();
        // The parent rejects questions about a single provider. The child accepts them, answering
        // false for ADP_MAX and true for ADP_INNER.
        assertThrows(UnsupportedOperationException.class, () -> pam.isLoaded(ADProvider.ADP_INNER));
        assertThrows(UnsupportedOperationException.class, () -> pam.show(ADProvider.ADP_INNER));
        assertFalse(low.isLoaded(ADProvider.ADP_MAX));
        assertFalse(low.show(ADProvider.ADP_MAX));
        assertTrue(low.isLoaded(ADProvider.ADP_INNER));
    }
}
