// Stand-in for Facebook Audience Network's NativeAd under the name the code calls: never loaded;
// each load reports an error (no fill) to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class l implements b {
    private k listener;

    public l(Context context, String placementId) {
    }

    /** setAdListener */
    public void a(k listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void i() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(l.this, c.a);
                }
            }
        });
    }

    /** destroy */
    public void j() {
    }

    /** getAdvertiserName */
    public String m() {
        return "";
    }

    /** unregisterView */
    public void s() {
    }

    /** registerViewForInteraction */
    public void a(View view, AdIconView icon, List<View> clickableViews) {
    }
}
