/*
 * Stand-in for com.google.android.gms.ads.AdRequest (and AdRequest.Builder) of Google Mobile Ads
 * (play-services-ads), which is not served from Maven Central. Written from its only caller,
 * MainActivity.initAds: new AdRequest.Builder().build(). The request carries nothing.
 */
package com.google.android.gms.ads;

/**
 * An ad request with no targeting, passed to AdView.loadAd.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
