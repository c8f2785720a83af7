// Stand-in for AdMob's UnifiedNativeAdView: a plain FrameLayout that can sit in layouts.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setIconView(View view) {
    }

    /**
     * Ignored here; AdMob binds the ad to this view.
     */
    public void setNativeAd(UnifiedNativeAd ad) {
    }
}
