// Stand-in for AdMob's UnifiedNativeAd under its other name in the code (k() = destroy), with
// g.a = OnUnifiedNativeAdLoadedListener.
package com.google.android.gms.ads.formats;

public abstract class g extends UnifiedNativeAd {
    public abstract void k();

    public interface a {
        void a(g ad);
    }
}
