// Stand-in for Facebook Audience Network's AdListener / InterstitialAdListener under the name the
// code calls: a(ad, error) onError, a(ad) onAdLoaded, b(ad) onAdClicked, d(ad) onInterstitialDismissed.
package com.facebook.ads;

public abstract class a_2 {
    public void a(b ad, c error) {
    }

    public void a(b ad) {
    }

    public void b(b ad) {
    }

    public void d(b ad) {
    }
}
