package com.ralroza.firebase.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.ads.k;
import com.facebook.ads.l;
import com.ralroza.firebase.AppUtils;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.c;
import com.google.android.gms.ads.formats.g;

/**
 * Loads one native ad from AdMob, falling back to Facebook. Callers read whichever getter returns
 * non-null.
 */
public class NativeAds {

    private b_2 adLoader;
    private l facebookNative;
    private g nativeAd;
    private NativeAdListener listener;
    private Context context;

    public NativeAds(@NonNull Context context, NativeAdListener listener) {
        this.context = context;
        this.listener = listener;
        loadAds();
    }

    private void loadAds() {
        // With ads disabled or pro purchased nothing loads, the listener is never called, and both
        // getters return null.
        if (AppUtils.getAdsConfig(context).shouldShowAds() && !AppUtils.isProVersionPurchased(context)) {
            loadAdMobNative();
        }
    }

    private void loadAdMobNative() {
        adLoader = new b_2.a(context, "Deleted By AllInOne")
                .a(new g.a() {
                    @Override
                    public void a(g ad) {
                        // Stored even when the listener is not notified, so getAdMobAd can still
                        // return it.
                        nativeAd = ad;
                        if (!adLoader.a()) {
                            if (listener != null) {
                                listener.onNativeAdLoaded(NativeAds.this);
                            }
                        }
                    }
                })
                .a(new com.google.android.gms.ads.a_2() {
                    @Override
                    public void a(int i) {
                        // The Facebook error callback is empty, so if both networks fail the
                        // listener is never called.
                        loadFacebookNative();
                    }

                    @Override
                    public void d() {
                        // A displayed event is reported only after an AdMob ad has been stored.
                        if (nativeAd != null) {
                            if (listener != null) {
                                listener.onNativeAdDisplayed(NativeAds.this);
                            }
                        }
                    }
                })
                .a(new com.google.android.gms.ads.formats.b.a().a())
                .a();
        adLoader.a(new c.a().a());
    }

    private void loadFacebookNative() {
        // A new Facebook ad is created on every fallback and replaces the field.
        facebookNative = new l(context, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        facebookNative.a(new k() {
            @Override
            public void a(com.facebook.ads.b ad) {
                if (listener != null) {
                    listener.onNativeAdLoaded(NativeAds.this);
                }
            }

            @Override
            public void a(com.facebook.ads.b ad, com.facebook.ads.c adError) {

            }

            @Override
            public void b(com.facebook.ads.b ad) {
                if (listener != null) {
                    listener.onNativeAdDisplayed(NativeAds.this);
                }
            }

            @Override
            public void c(com.facebook.ads.b ad) {

            }

            @Override
            public void e(com.facebook.ads.b ad) {

            }
        });
        facebookNative.i();
    }

    /**
     * Null until the AdMob listener's a(int) callback has run.
     */
    public l getFacebookAd() {
        return facebookNative;
    }

    public g getAdMobAd() {
        return nativeAd;
    }


    /**
     * Releases whichever ads were created. Either may still be null.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.k();
        }
        if (facebookNative != null) {
            facebookNative.j();
        }
    }

    public interface NativeAdListener {
        void onNativeAdLoaded(NativeAds ads);

        void onNativeAdDisplayed(NativeAds ads);
    }
}
