// Stand-in for AdMob's UnifiedNativeAd: a() headline, d() icon image (Image.a() its drawable).
// No instance is ever made, since the stand-in ads never fill.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class UnifiedNativeAd {
    public abstract String a();

    public abstract Image d();

    public abstract static class Image {
        public abstract Drawable a();
    }
}
