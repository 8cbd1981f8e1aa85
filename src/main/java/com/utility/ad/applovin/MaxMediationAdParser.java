/*
 * Factory methods build each MAX ad and register it in a static list. initSdk starts the AppLovin
 * SDK, and its callback sets both ready flags and walks the lists so each ad issues the load it
 * held back. The callback releases rewarded ads first, then PAM children, then native ads, which
 * is the order the tests see successes in. Entries are only ever added here, so every ad created
 * stays registered.
 */
package com.utility.ad.applovin;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.utility.CULogUtil;
import com.utility.ad.rewarded.PamRewardedAd;
import com.utility.ad.rewarded.RewardedAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the MAX ads and starts the MAX SDK. Loads asked for before the SDK is initialized wait,
 * and are released here once it is.
 */
public class MaxMediationAdParser {
    /**
     * These flags are public and mutable; Recorder sets both back to false so each test starts as
     * if the SDK had not yet reported.
     */
    public static boolean ApplovinFinishInited = false;
    public static boolean APSRewardFinishLoad = false;

    private static final List<RewardedAd> rewardedAds = new ArrayList<>();
    private static final List<PamRewardedAd> pamRewardedAds = new ArrayList<>();
    private static final List<ApplovinNativeAd> nativeAds = new ArrayList<>();

    public static MaxRewardedAdImpl createRewardedAd(Activity activity, String adUnitId) {
        MaxRewardedAdImpl ad = new MaxRewardedAdImpl(activity, adUnitId);
        rewardedAds.add(ad);
        return ad;
    }

    public static ApplovinRewardedAd createPamRewardedAd(String adUnitId, double minRange, double maxRange) {
        ApplovinRewardedAd ad = new ApplovinRewardedAd(adUnitId);
        ad.setRange(minRange, maxRange);
        pamRewardedAds.add(ad);
        return ad;
    }

    public static ApplovinNativeAd createNativeAd(Activity activity, String adUnitId, boolean logEnabled) {
        ApplovinNativeAd ad = new ApplovinNativeAd(activity, adUnitId, logEnabled);
        nativeAds.add(ad);
        return ad;
    }

    public static void initSdk(Context context) {
        AppLovinSdk.getInstance(context).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                CULogUtil.d("max sdk initialized");
                // No APS bid is requested here, so none is awaited.
                ApplovinFinishInited = true;
                APSRewardFinishLoad = true;
                // Only ads created before this callback runs are walked; ads created later find
                // the flags already true.
                for (RewardedAd ad : rewardedAds) {
                    ad.loadPending();
                }
                for (PamRewardedAd ad : pamRewardedAds) {
                    ad.retryPendingLoad();
                }
                for (ApplovinNativeAd ad : nativeAds) {
                    ad.retryPendingLoad();
                }
            }
        });
    }
}
