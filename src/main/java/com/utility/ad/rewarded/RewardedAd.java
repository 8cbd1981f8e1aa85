/*
 * Contract for a rewarded ad that app code loads, checks and shows; the provider overloads leave
 * out ads from one source.
 */
package com.utility.ad.rewarded;

import com.utility.ad.common.AbstractAd;

public abstract class RewardedAd extends AbstractAd {
    public abstract void load(RewardedAdListener listener);

    public abstract boolean isLoaded();

    /**
     * A MAX ad asked with ADP_MAX excluded reports false, as its test checks.
     */
    public abstract boolean isLoaded(ADProvider excludeProvider);

    public abstract boolean show();

    public abstract boolean show(ADProvider excludeProvider);

    public abstract void onNetworkBecomeAvailable();

    /**
     * Issues a load that was deferred until the ad SDK finished starting.
     */
    public void loadPending() {
    }
}
