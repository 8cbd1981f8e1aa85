/*
 * Defines what app code can ask of any native ad, from loading through reading the creative to
 * building a layout helper, whatever network serves it.
 */
package com.utility.ad.nativead;

import com.utility.ad.common.AbstractAd;

public abstract class UniNativeAd extends AbstractAd {
    public abstract void load(UniNativeAdListener listener);

    public abstract boolean isLoaded();

    public abstract void reload();

    /**
     * MaxMediationAdParser calls this once the SDK reports initialized, to send a load that had to
     * wait.
     */
    public abstract void retryPendingLoad();

    public abstract void destroy();

    /**
     * The MAX version returns an empty string while no ad is held, as its tests check; the other
     * text getters behave the same way.
     */
    public abstract String getAdBodyText();

    public abstract String getAdCallToAction();

    public abstract String getAdChoicesImageUrl();

    public abstract String getAdChoicesLinkUrl();

    public abstract String getAdChoicesText();

    public abstract String getAdHeadline();

    public abstract String getAdLinkDescription();

    public abstract String getAdSocialContext();

    public abstract String getAdTranslation();

    public abstract String getAdvertiserName();

    public abstract String getIconUrl();

    public abstract String getPromotedTranslation();

    public abstract String getSponsoredTranslation();

    /**
     * The MAX version returns 0 while no ad is held.
     */
    public abstract double getStarRating();

    public abstract boolean hasIcon();

    public abstract UniNativeAd getFirstValidAd();

    public abstract Object getNativeAdData();

    public abstract NativeAdPopulateHelper createBannerPopulateHelper();

    public abstract NativeAdPopulateHelper createInterstitialPopulateHelper();

    public abstract NativeAdPopulateHelper createMRECPopulateHelper();

    public abstract NativeAdPopulateHelper createPopulateHelper();
}
