/*
 * Adds nothing to its parent; the MAX native ad returns this type for interstitial layouts, as its
 * test checks.
 */
package com.utility.ad.applovin;

import com.applovin.mediation.nativeAds.MaxNativeAdLoader;

public class ApplovinInterstitialNativePopulateHelper extends ApplovinNativePopulateHelper {
    public ApplovinInterstitialNativePopulateHelper(ApplovinNativeAd nativeAd, MaxNativeAdLoader nativeAdLoader) {
        super(nativeAd, nativeAdLoader);
    }
}
