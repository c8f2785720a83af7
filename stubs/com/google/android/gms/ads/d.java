// Stand-in for AdMob's AdSize (d.a = BANNER) under the name the code calls.
package com.google.android.gms.ads;

public class d {
    public static final d a = new d();
}
