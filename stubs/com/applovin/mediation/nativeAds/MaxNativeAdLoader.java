// Stand-in for the MAX SDK (not the real SDK): loads native ads of one ad unit from MaxAdServer.
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdUnit;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader extends MaxAdUnit {
    private MaxNativeAdListener listener;

    /**
     * The real SDK's loader constructor also takes a Context; this stub needs only the ad unit id.
     */
    public MaxNativeAdLoader(String adUnitId) {
        super(adUnitId);
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        request();
    }

    /**
     * This only drops the held reference when it matches, whereas the real destroy(MaxAd) also
     * releases that ad.
     */
    public void destroy(MaxAd nativeAd) {
        if (nativeAd == ad) {
            ad = null;
        }
    }

    public void destroy() {
        ad = null;
        listener = null;
        revenueListener = null;
        unregister();
    }

    @Override
    protected void loaded(MaxAd ad) {
        if (listener != null) {
            listener.onNativeAdLoaded(null, ad);
        }
    }

    @Override
    protected void failed(MaxError error) {
        if (listener != null) {
            listener.onNativeAdLoadFailed(adUnitId, error);
        }
    }

    @Override
    protected void clicked() {
        if (listener != null) {
            listener.onNativeAdClicked(ad);
        }
    }

    @Override
    protected void expired() {
        if (listener != null) {
            listener.onNativeAdExpired(ad);
        }
    }
}
