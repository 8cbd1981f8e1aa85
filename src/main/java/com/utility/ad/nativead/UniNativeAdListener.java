/*
 * Receives native load, click and revenue outcomes; the failure message carries the reason, such
 * as "No Fill" in the tests.
 */
package com.utility.ad.nativead;

import com.utility.ad.common.AbstractAd;

public interface UniNativeAdListener {
    void onSuccess(UniNativeAd ad);

    void onFailure(UniNativeAd ad, String message);

    void onClick(UniNativeAd ad);

    void onAdRevenuePaid(AbstractAd ad, double revenue, String adPlatform, String adNetwork, String adUnitName, String adPlacement, String adFormat);
}
