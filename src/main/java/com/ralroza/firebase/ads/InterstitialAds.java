/*
 * Keeps one interstitial loaded, taking it from AdMob first and falling back to Facebook Audience
 * Network when AdMob fails. show() checks the pro purchase and the minimum gap since the last
 * dismissal, then shows whichever network has an ad ready. It reports the outcome through the
 * listener passed to the latest show call. Each dismissal reloads the same network and records
 * lastShownTime. Loading starts in the constructor, so the instance should be created ahead of the
 * moment an ad is wanted.
 */
package com.ralroza.firebase.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralroza.firebase.AppUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAds {

    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private boolean facebookFailed = false;
    private InterstitialAd adMobInterstitial;
    /**
     * Time of the last dismissal in milliseconds. It starts at 0, so the first show passes the
     * frequency check for any ordinary interval.
     */
    private long lastShownTime;
    /**
     * Replaced by every show call, so dismissal callbacks report to whichever listener was passed
     * last.
     */
    private InterstitialListener listener;
    private Context context;

    public InterstitialAds(@NonNull Context context) {
        this.context = context;
        loadInterstitial();
    }

    private void loadAdMob() {
        if (adMobInterstitial == null) {
            adMobInterstitial = new InterstitialAd(context);
            adMobInterstitial.setAdUnitId("Deleted By AllInOne");
            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    if (listener != null) {
                        listener.onInterstitialResult(true);
                    }
                    loadAdMob();
                    // Recorded on close, not on show, so the frequency gap counts from when the
                    // user dismissed the ad.
                    lastShownTime = System.currentTimeMillis();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    loadFacebook();
                }
            });
        }
        adMobInterstitial.loadAd(new AdRequest.Builder().build());
    }

    private void loadFacebook() {
        if (facebookInterstitial == null) {
            facebookInterstitial = new com.facebook.ads.InterstitialAd(context,
                    "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
            facebookInterstitial.setAdListener(new com.facebook.ads.AbstractAdListener() {
                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    if (listener != null) {
                        listener.onInterstitialResult(true);
                    }
                    loadFacebook();
                    lastShownTime = System.currentTimeMillis();
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    // Only the first Facebook error hands back to AdMob. The flag is never
                    // cleared, so a later AdMob failure followed by a Facebook error ends the
                    // loading chain.
                    if (!facebookFailed) {
                        facebookFailed = true;
                        loadAdMob();
                    }
                }
            });
        }
        facebookInterstitial.loadAd();
    }

    private boolean tryShowAdMob() {
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
            return true;
        }
        return false;
    }

    private boolean isFacebookReady() {
        // Besides checking, this shows the loaded Facebook ad and returns what its show() returns,
        // so true means the ad was shown.
        return facebookInterstitial != null && facebookInterstitial.isAdLoaded() && facebookInterstitial.show();
    }

    public void loadInterstitial() {
        // No request is made with ads turned off or the pro version bought; show then finds
        // nothing loaded and reports false.
        if (AppUtils.getAdsConfig(context).shouldShowAds() && !AppUtils.isProVersionPurchased(context)) {
            loadAdMob();
        }
    }

    public void show(InterstitialListener listener) {
        show(false, listener);
    }

    public void show(boolean force, InterstitialListener listener) {
        this.listener = listener;
        // Reports false without showing when the pro version is bought, or when force is false and
        // too little time has passed, or when neither network could show. For example, 20,000 ms
        // since dismissal against a frequency of 30,000 gives false. Short-circuiting tries AdMob
        // before Facebook and skips Facebook once AdMob showed. A successful show reports true
        // only later, on dismissal.
        if (AppUtils.isProVersionPurchased(context) || (!force && (System.currentTimeMillis()
                - lastShownTime) < AppUtils.getInterstitialFrequency(context)) || (!tryShowAdMob() &&
                !isFacebookReady())) {
            if (this.listener != null) {
                this.listener.onInterstitialResult(false);
            }
        }
    }

    public boolean isLoaded() {
        return (adMobInterstitial != null && adMobInterstitial.isLoaded()) || (facebookInterstitial != null
                && facebookInterstitial.isAdLoaded());
    }

    /**
     * Only the Facebook interstitial is destroyed here.
     */
    public void destroy() {
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
    }

    public interface InterstitialListener {
        void onInterstitialResult(boolean shown);
    }
}
