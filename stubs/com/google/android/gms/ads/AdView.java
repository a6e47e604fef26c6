/*
 * Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (play-services-ads), which is not
 * served from Maven Central. Written from its only caller, MainActivity (onDestroy, initAds), and the
 * layout that declares it. It shows no ad: an empty view of zero height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner view that stays empty. loadAd and destroy do nothing.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads no ad; the view keeps zero height.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 0);
    }
}
