// Stand-in for Facebook Audience Network's banner AdView: an empty FrameLayout that never fills;
// each load reports an error (no fill) to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AbstractAdListener listener;

    /**
     * The placement ID and size are ignored; Audience Network's banner requests an ad of that size
     * for the placement.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
    }
}
