// Stand-in for AdMob's AdRequest (and AdRequest.Builder as c.a) under the names the code calls.
package com.google.android.gms.ads;

public class c {
    public static class a {
        public c a() {
            return new c();
        }
    }
}
