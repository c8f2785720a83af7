/*
 * Shows one banner at a time inside a vertical, horizontally centred layout. It tries AdMob first
 * and falls back to Facebook Audience Network when AdMob fails to load. Each network's view is
 * created once, added as a child and kept hidden until its own load succeeds, which then hides the
 * other network's view. The destroyed and showAds flags are shared by both load paths and both
 * loaded callbacks, so destroy() and setShowAds(false) stop further requests. The host forwards
 * pause(), resume() and destroy() from its own lifecycle.
 */
package com.ralroza.firebase.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.ralroza.firebase.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BannerAds extends LinearLayout {

    private AdView adMobView;
    private com.facebook.ads.AdView facebookView;
    private boolean destroyed = false;
    private boolean facebookFailed = false;
    private boolean showAds = true;


    public BannerAds(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // With ads turned off in the config or the pro version bought, no view is created and the
        // layout stays empty. setShowAds later calls loadAdMob, which checks only showAds and
        // destroyed, not these two conditions.
        if (AppUtils.getAdsConfig(context).shouldShowAds() && !AppUtils.isProVersionPurchased(context)) {
            loadAdMob(context);
        }
    }

    private void loadAdMob(final Context context) {
        if (!showAds || destroyed) return;

        // The view and its listener are built only on the first call; later calls reuse them and
        // just issue a new request.
        if (adMobView == null) {
            adMobView = new AdView(context);
            adMobView.setAdUnitId("Deleted By AllInOne");
            adMobView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            addView(adMobView);

            adMobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    // Asks for a fresh banner once the user closes the ad.
                    loadAdMob(context);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // An AdMob failure hands over to Facebook, using the layout's own context.
                    loadFacebook(BannerAds.this.getContext());
                }

                @Override
                public void onAdLoaded() {
                    if (destroyed) return;
                    if (showAds) {
                        adMobView.setVisibility(VISIBLE);
                    }
                    // Whichever network loaded last is the one left visible, so the two banners
                    // never show together after a load.
                    if (facebookView != null) {
                        facebookView.setVisibility(GONE);
                    }
                }
            });
        }
        // Hidden before each request. It shows once loaded, or on setShowAds(true).
        adMobView.setVisibility(GONE);
        adMobView.loadAd(new AdRequest.Builder().build());
    }

    private void loadFacebook(final Context context) {
        if (!showAds || destroyed) return;
        if (facebookView == null) {
            facebookView = new com.facebook.ads.AdView(context, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID",
                    AdSize.BANNER_HEIGHT_50);
            addView(facebookView);
            facebookView.setAdListener(new com.facebook.ads.AbstractAdListener() {
                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    // facebookFailed is never cleared, so only the first Facebook error hands back
                    // to AdMob. The chain AdMob fail, Facebook error, AdMob fail, Facebook error
                    // stops at the second error instead of looping.
                    if (!facebookFailed) {
                        facebookFailed = true;
                        loadAdMob(context);
                    }
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    // A click on the Facebook banner starts a new Facebook request, which first
                    // hides the current view.
                    loadFacebook(context);
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    if (destroyed) return;
                    if (showAds) {
                        facebookView.setVisibility(VISIBLE);
                    }
                    if (adMobView != null) {
                        adMobView.setVisibility(GONE);
                    }
                }
            });
        }

        // Hidden while the request is in flight, like the AdMob view; onAdLoaded shows it again.
        facebookView.setVisibility(GONE);
        facebookView.loadAd();
    }

    /**
     * Only the AdMob view is paused; the Facebook view gets no lifecycle call here.
     */
    public void pause() {
        if (adMobView != null) {
            adMobView.pause();
        }
    }

    public void resume() {
        if (adMobView != null) {
            adMobView.resume();
        }
    }

    public void destroy() {
        // Set first so that later load calls and callbacks stop. Only the load methods and the two
        // loaded callbacks check it.
        destroyed = true;

        if (adMobView != null) {
            adMobView.destroy();
        }
        if (facebookView != null) {
            facebookView.destroy();
        }
    }

    /**
     * Toggles both existing views at once, then requests a new AdMob banner. With showAds false
     * that request returns straight away. With true, the request hides the AdMob view again until
     * it loads.
     */
    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
        if (adMobView != null) {
            adMobView.setVisibility(showAds ? VISIBLE : GONE);
        }
        if (facebookView != null) {
            facebookView.setVisibility(showAds ? VISIBLE : GONE);
        }
        loadAdMob(getContext());
    }
}
