/*
 * Shows a banner AdView inside a vertical, horizontally centred layout and starts loading as soon
 * as the view is constructed. The constructor and setShowAds go through loadIfAllowed, which skips
 * loading when h_2.m returns true, while the listener callbacks call loadAd directly. The
 * destroyed and showAds flags are checked before each request and before the banner is revealed.
 */
package com.ralroza.applock.ads;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import b1.c_2;
import b1.f_2;
import b1.g_2;
import b1.j_2;

import com.google.android.gms.ads.AdView;

import f0.h_2;

public class BannerAds extends LinearLayout {
    public AdView adView;
    public boolean destroyed;
    /**
     * Set on the first failure and never cleared, so one view retries at most once.
     */
    public boolean loadFailed;
    public boolean showAds = true;

    public BannerAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        loadIfAllowed();
    }

    // Banner size for the current window width in dp.
    private g_2 getAdMobAdSize() {
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        float widthPixels = outMetrics.widthPixels;

        // On API 30 and later the current window bounds replace the display width, but density
        // still comes from the display metrics.
        if (Build.VERSION.SDK_INT >= 30) {
            Rect bounds = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics().getBounds();
            widthPixels = bounds.width();
        }

        float density = outMetrics.density;

        // For example, 1080 px at density 2.75 gives 392.7, which truncates to 392 dp.
        int adWidth = (int) (widthPixels / density);
        return g_2.a(getContext(), adWidth);
    }


    public final void loadAd() {
        if (!showAds || destroyed) return;
        // The view, its size and its listener are set up only once, and later calls reuse them.
        if (adView == null) {
            adView = new AdView(getContext());
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(getAdMobAdSize());
            addView(adView);
            adView.setAdListener(new c_2() {
                @Override
                public void k() {
                    if (!destroyed && showAds)
                        adView.setVisibility(VISIBLE);
                }

                @Override
                public void e() {
                    // Requests again without checking loadFailed; the guard at the top of loadAd
                    // stops this once the view is destroyed or ads are off.
                    loadAd();
                }

                // Retry the load once after the first failure.
                @Override
                public void g(j_2 loadAdError) {
                    if (!loadFailed) {
                        loadFailed = true;
                        loadAd();
                    }
                }
            });
        }
        // Hidden before each request; only callback k makes it visible again.
        adView.setVisibility(GONE);

        f_2 adRequest = new f_2.a_2().g();
        adView.b(adRequest);
    }

    public void loadIfAllowed() {
        if (h_2.m(getContext())) return;

        loadAd();
    }

    public void destroy() {
        // Set before the a() call so k will not reveal the banner and loadAd refuses new requests.
        this.destroyed = true;
        if (adView != null)
            adView.a();
    }

    public void pause() {
        if (adView != null)
            adView.c();
    }

    public void resume() {
        if (adView != null)
            adView.d();
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
        if (adView != null)
            adView.setVisibility(showAds ? VISIBLE : GONE);
        // When showAds is true the banner is hidden again until the new request reaches k.
        loadIfAllowed();
    }
}
