/*
 * Stores the range and tests an average against it; setting the parent and retrying deferred loads
 * are left to subclasses.
 */
package com.utility.ad.rewarded;

/**
 * A child of PamRewardedAdImpl, chosen while the average revenue lies in [minRange, maxRange).
 */
public abstract class PamRewardedAd extends RewardedAd {
    private double minRange;
    private double maxRange;

    public void setRange(double minRange, double maxRange) {
        this.minRange = minRange;
        this.maxRange = maxRange;
    }

    public boolean isMatchRange(double average) {
        // The range is half-open, so with ranges [0, 0.01) and [0.01, 1) an average of 0.01
        // matches only the second.
        return minRange <= average && average < maxRange;
    }

    public double getMinRange() {
        return minRange;
    }

    public abstract void setParent(PamRewardedAdImpl parent);

    public abstract void retryPendingLoad();
}
