// Stand-in for AdMob's MobileAds (g.a = initialize) under the name the code calls; it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    public static void a(Context context, String appId) {
    }
}
