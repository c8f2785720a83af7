// Stand-in for Facebook Audience Network's NativeAdListener under the name the code calls:
// a(ad) onAdLoaded, a(ad, error) onError, b(ad) onAdClicked, c(ad) onLoggingImpression,
// e(ad) onMediaDownloaded.
package com.facebook.ads;

public interface k {
    void a(b ad);

    void a(b ad, c error);

    void b(b ad);

    void c(b ad);

    void e(b ad);
}
