// Stand-in for Facebook Audience Network's banner AdView: an empty FrameLayout that never fills;
// each load reports an error (no fill) to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements b {
    private a_2 listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /** loadAd */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(AdView.this, c.a);
                }
            }
        });
    }

    /** destroy */
    public void b() {
    }
}
