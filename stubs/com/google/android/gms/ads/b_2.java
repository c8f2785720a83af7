// Stand-in for AdMob's AdLoader (and AdLoader.Builder as b_2.a) under the names the code calls:
// each load reports "no fill" (3) to the listener on the main thread; no ad ever arrives.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.b;
import com.google.android.gms.ads.formats.g;

public class b_2 {
    private final a_2 listener;

    private b_2(a_2 listener) {
        this.listener = listener;
    }

    /** isLoading */
    public boolean a() {
        return false;
    }

    /** loadAd */
    public void a(c request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(3);
                }
            }
        });
    }

    public static class a {
        private a_2 listener;

        public a(Context context, String adUnitId) {
        }

        /** forUnifiedNativeAd */
        public a a(g.a onLoaded) {
            return this;
        }

        /** withAdListener */
        public a a(a_2 listener) {
            this.listener = listener;
            return this;
        }

        /** withNativeAdOptions */
        public a a(b options) {
            return this;
        }

        /** build */
        public b_2 a() {
            return new b_2(listener);
        }
    }
}
