/*
 * Callbacks for one rewarded ad's life. onDismiss also follows a display that failed, and a reload
 * success can follow each dismissal.
 */
package com.utility.ad.rewarded;

import com.utility.ad.common.AbstractAd;

public interface RewardedAdListener {
    void onSuccess(RewardedAd ad);

    void onFailure(RewardedAd ad);

    void onClick(RewardedAd ad);

    void onDismiss(RewardedAd ad);

    void onFinishWithReward(RewardedAd ad);

    void onShow(RewardedAd ad, String adPlatform, String adUnitName);

    void onAdRevenuePaid(AbstractAd ad, double revenue, String adPlatform, String adNetwork, String adUnitName, String adPlacement, String adFormat);
}
