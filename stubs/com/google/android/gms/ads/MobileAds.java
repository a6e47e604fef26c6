/*
 * Stand-in for com.google.android.gms.ads.MobileAds of Google Mobile Ads (play-services-ads), which is not
 * served from Maven Central. Written from its only caller, MainActivity.initAds:
 * MobileAds.initialize(Context, String). Nothing is initialised and nothing is contacted.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Does nothing; there is no ad service behind this stand-in.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
