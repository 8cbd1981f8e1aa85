// Stand-in for the MAX SDK (not the real SDK): the assets of a native ad.
package com.applovin.mediation.nativeAds;

import android.net.Uri;

public class MaxNativeAd {
    private final String title;
    private final String body;
    private final String callToAction;
    private final String advertiser;
    private final MaxNativeAdImage icon;
    private final double starRating;

    /**
     * The real SDK builds this from a MaxNativeAd.Builder; this stub takes the texts and an icon
     * URL straight as arguments.
     */
    public MaxNativeAd(String title, String body, String callToAction, String advertiser, String iconUrl, double starRating) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.icon = iconUrl == null ? null : new MaxNativeAdImage(Uri.parse(iconUrl));
        this.starRating = starRating;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public MaxNativeAdImage getIcon() {
        return icon;
    }

    public double getStarRating() {
        return starRating;
    }

    public static class MaxNativeAdImage {
        private final Uri uri;

        MaxNativeAdImage(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
