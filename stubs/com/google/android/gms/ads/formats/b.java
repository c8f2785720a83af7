// Stand-in for AdMob's NativeAdOptions (and its Builder as b.a) under the names the code calls.
package com.google.android.gms.ads.formats;

public class b {
    public static class a {
        public b a() {
            return new b();
        }
    }
}
