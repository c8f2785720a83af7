/*
 * Loads one native ad, AdMob unified native first and Facebook Audience Network if AdMob fails. It
 * tells a single listener when an ad is ready and when it is clicked. After onNativeAdLoaded,
 * callers read whichever ad arrived through getAdMobAd or getFacebookAd, and call destroy() to
 * release them. Loading starts in the constructor, so the listener is passed in up front. A
 * Facebook error ends loading without any callback.
 */
package com.ralroza.firebase.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.ralroza.firebase.AppUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAds {

    private AdLoader adLoader;
    private NativeAd facebookNative;
    /**
     * Last AdMob ad received; stays null when the Facebook path is used.
     */
    private UnifiedNativeAd nativeAd;
    private NativeAdListener listener;
    private Context context;

    public NativeAds(@NonNull Context context, NativeAdListener listener) {
        this.context = context;
        this.listener = listener;
        loadAds();
    }

    private void loadAds() {
        // With ads off or the pro version bought, no request is made and the listener is never
        // called.
        if (AppUtils.getAdsConfig(context).shouldShowAds() && !AppUtils.isProVersionPurchased(context)) {
            loadAdMobNative();
        }
    }

    private void loadAdMobNative() {
        // The loader is kept in a field because the loaded callback reads adLoader to check
        // whether loading has finished.
        adLoader = new AdLoader.Builder(context, "Deleted By AllInOne")
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        nativeAd = ad;
                        // Notifies only once the loader is no longer loading, so the listener
                        // hears once, after the last ad is stored.
                        if (!adLoader.isLoading()) {
                            if (listener != null) {
                                listener.onNativeAdLoaded(NativeAds.this);
                            }
                        }
                    }
                })
                .withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadFacebookNative();
                    }

                    // A click is reported as onNativeAdDisplayed, and only after an AdMob ad has
                    // been stored.
                    @Override
                    public void onAdClicked() {
                        if (nativeAd != null) {
                            if (listener != null) {
                                listener.onNativeAdDisplayed(NativeAds.this);
                            }
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void loadFacebookNative() {
        facebookNative = new NativeAd(context, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        facebookNative.setAdListener(new com.facebook.ads.NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Readiness is reported without storing the ad in a new field; callers fetch it
                // through getFacebookAd.
                if (listener != null) {
                    listener.onNativeAdLoaded(NativeAds.this);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onNativeAdDisplayed(NativeAds.this);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        facebookNative.loadAd();
    }

    /**
     * Null until the AdMob listener's onAdFailedToLoad callback has run.
     */
    public NativeAd getFacebookAd() {
        return facebookNative;
    }

    public UnifiedNativeAd getAdMobAd() {
        return nativeAd;
    }


    /**
     * Releases whichever of the two ads were created; either may be null.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (facebookNative != null) {
            facebookNative.destroy();
        }
    }

    public interface NativeAdListener {
        void onNativeAdLoaded(NativeAds ads);

        void onNativeAdDisplayed(NativeAds ads);
    }
}
