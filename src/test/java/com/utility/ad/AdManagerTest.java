/*
 * Checks the deferred-load path: ads created and loaded before AdManager.init stay idle. A single
 * idle after init then lets the SDK callback release every held load, including one asked for
 * after init but before the callback ran.
 */
package com.utility.ad;

import com.applovin.mediation.MaxAdServer;
import com.utility.ad.applovin.MaxMediationAdParser;
import com.utility.ad.nativead.UniNativeAd;
import com.utility.ad.rewarded.PamRewardedAd;
import com.utility.ad.rewarded.PamRewardedAdImpl;
import com.utility.ad.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void loadsAskedForBeforeInitRunOnceTheSdkReportsInitialized() {
        // Built first, because its constructor clears MaxAdServer and sets the ready flags to
        // false, which this test relies on.
        Recorder recorder = new Recorder();
        MaxAdServer.fill("rewarded", "AppLovin", 0.01);
        MaxAdServer.fill("pam", "AppLovin", 0.01);
        MaxAdServer.fillNative("native", "AppLovin", 0.002, "t", "b", "c", "a", null, 4);
        RewardedAd rewarded = MaxMediationAdParser.createRewardedAd(Recorder.activity(), "rewarded");
        UniNativeAd nativeAd = MaxMediationAdParser.createNativeAd(Recorder.activity(), "native", false);
        rewarded.load(recorder);
        nativeAd.load(recorder);
        Recorder.idle();
        assertFalse(rewarded.isLoaded());
        assertFalse(nativeAd.isLoaded());
        // A second idle shows that nothing was merely delayed: without init there are still no
        // events.
        Recorder.idle();
        assertEquals(List.of(), recorder.events);

        AdManager.init(RuntimeEnvironment.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), AdManager.getContext());
        // The PAM ad needs the context, and its load too waits for the SDK.
        PamRewardedAd child = MaxMediationAdParser.createPamRewardedAd("pam", 0, 1);
        PamRewardedAdImpl pam = new PamRewardedAdImpl(Collections.singletonList(child), 5);
        pam.load(recorder);
        // No request is logged yet because the callback has not run.
        assertEquals(0, Recorder.logged("RewardAdRequest pam"));
        Recorder.idle();
        assertTrue(MaxMediationAdParser.ApplovinFinishInited && MaxMediationAdParser.APSRewardFinishLoad);
        // The order follows initSdk's walk: the rewarded list, then the PAM children, then the
        // native list.
        assertEquals(List.of("success rewarded", "success pam", "success native"), recorder.events);
        assertTrue(rewarded.isLoaded() && pam.isLoaded() && nativeAd.isLoaded());
        // Exactly one request each shows that a released load was not sent twice.
        assertEquals(1, Recorder.logged("RewardAdRequest rewarded"));
        assertEquals(1, Recorder.logged("NativeAdRequest native"));
    }
}
