// Stand-in for the MAX SDK (not the real SDK): an ad that MaxAdServer served.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final double revenue;
    private final MaxNativeAd nativeAd;

    MaxAd(String adUnitId, MaxAdFormat format, String networkName, double revenue, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.revenue = revenue;
        this.nativeAd = nativeAd;
    }

    MaxAd(MaxAd fill) {
        this(fill.adUnitId, fill.format, fill.networkName, fill.revenue, fill.nativeAd);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    /** Revenue in USD for one impression. */
    public double getRevenue() {
        return revenue;
    }

    /** The placement given to showAd; the callers give none. */
    public String getPlacement() {
        return null;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
