// Stand-in for Play services' Task under the name the code calls: it always completes
// unsuccessfully; a listener added through a(activity, listener) is called on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class f<T> {
    /** addOnCompleteListener(Activity, OnCompleteListener) */
    public f<T> a(Activity activity, final c<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(f.this);
            }
        });
        return this;
    }

    /** isSuccessful */
    public boolean b() {
        return false;
    }
}
