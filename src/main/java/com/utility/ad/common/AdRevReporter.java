/*
 * Takes the paid amount with its currency code, such as USD. Its parameters put the format before
 * the revenue, unlike the listeners' callback.
 */
package com.utility.ad.common;

/**
 * Receives each paid ad revenue. The app implements it and hands it in through AdManager.
 */
public interface AdRevReporter {
    void onAdRevPaid(String platform, String network, String adUnit, String format, double revenue, String currency);
}
