// Stand-in for the MAX SDK (not the real SDK).
package com.applovin.mediation;

/**
 * Declares nothing here, unlike the SDK's MaxReward, which gives the reward's label and amount.
 */
public interface MaxReward {
}
