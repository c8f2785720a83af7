/*
 * Short-lived screen that closes itself 3000 ms after onCreate, or earlier when close() is called.
 * Both paths set the "is_show_permission_dialog" preference to false and finish.
 */
package com.ralroza.applock.activity;

import android.os.Bundle;
import android.os.Handler;

import butterknife.OnClick;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.PreferenceHelper;

public class PermissionDialog extends BaseActivity {
    private Handler handler = new Handler();
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    @OnClick
    void close() {
        // Clears every pending callback, so an early manual close also cancels the 3000 ms timer
        // and close does not run a second time.
        handler.removeCallbacksAndMessages(null);
        PreferenceHelper.getInstance(this).putBoolean("is_show_permission_dialog", false);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialog);
        handler.postDelayed(closeRunnable, 3000);
    }
}
