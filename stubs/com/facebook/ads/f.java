// Stand-in for Facebook Audience Network's InterstitialAd under the name the code calls: never
// loaded; each load reports an error (no fill) to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f implements b {
    private a_2 listener;

    public f(Context context, String placementId) {
    }

    /** setAdListener */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(f.this, c.a);
                }
            }
        });
    }

    /** destroy */
    public void b() {
    }

    /** isAdLoaded */
    public boolean c() {
        return false;
    }

    /** show */
    public boolean d() {
        return false;
    }
}
