// Stand-in for the MAX SDK (not the real SDK): the view a native ad is rendered into. Loads here
// ask for no view, so none is made.
package com.applovin.mediation.nativeAds;

/**
 * An empty class here; the SDK's MaxNativeAdView is an Android FrameLayout.
 */
public class MaxNativeAdView {
}
