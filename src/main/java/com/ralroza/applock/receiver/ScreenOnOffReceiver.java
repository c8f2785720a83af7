package com.ralroza.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * AppLock
 * ScreenOnOffReceiver
 * Receive all actions related to Screen
 */

public abstract class ScreenOnOffReceiver extends BroadcastReceiver {

    /**
     * Function registered screen receiver
     *
     * @param context an instance of {@link Context}
     */
    public void registerScreenReceiver(Context context) {
        IntentFilter screenReceiverFilter = new IntentFilter();
        screenReceiverFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Both actions share one filter. Unregistering without a prior register throws
        // IllegalArgumentException.
        context.registerReceiver(this, screenReceiverFilter);
    }

    /**
     * Function unregistered screen receiver
     *
     * @param context an instance of {@link Context}
     */
    public void unregisterScreenReceiver(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // String.valueOf turns a null action into "null". A switch on a null String would throw
        // NullPointerException; here it simply matches no case.
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                onScreenOff(context);
                break;

            case Intent.ACTION_SCREEN_ON:
                onScreenOn(context);
                break;
        }
    }

    public abstract void onScreenOff(Context context);

    public abstract void onScreenOn(Context context);
}
