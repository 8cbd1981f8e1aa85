/*
 * Holds the MAX native ad and the loader it came from, both fixed at construction, for subclasses
 * that fill a layout.
 */
package com.utility.ad.applovin;

import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.utility.ad.nativead.NativeAdPopulateHelper;

public class ApplovinNativePopulateHelper extends NativeAdPopulateHelper {
    protected final ApplovinNativeAd nativeAd;
    protected final MaxNativeAdLoader nativeAdLoader;

    public ApplovinNativePopulateHelper(ApplovinNativeAd nativeAd, MaxNativeAdLoader nativeAdLoader) {
        this.nativeAd = nativeAd;
        this.nativeAdLoader = nativeAdLoader;
    }
}
