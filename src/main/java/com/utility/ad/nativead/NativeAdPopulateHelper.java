package com.utility.ad.nativead;

/**
 * Fills a layout with a native ad; each network has its own.
 */
public abstract class NativeAdPopulateHelper {
}
