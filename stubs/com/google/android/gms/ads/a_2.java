// Stand-in for AdMob's AdListener (com.google.android.gms.ads.AdListener) under the name the code calls.
package com.google.android.gms.ads;

public abstract class a_2 {
    /** onAdClosed */
    public void c() {
    }

    /** onAdFailedToLoad */
    public void a(int errorCode) {
    }

    /** onAdLoaded */
    public void b() {
    }

    /** onAdClicked */
    public void d() {
    }
}
