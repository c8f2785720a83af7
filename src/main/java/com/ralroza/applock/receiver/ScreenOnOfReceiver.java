/*
 * Base class for receivers that react to the screen turning on or off. registerScreenReceiver
 * registers this instance at runtime for both actions, and onReceive passes each one to the
 * matching subclass hook.
 */
package com.ralroza.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ScreenOnOfReceiver extends BroadcastReceiver {

    public void registerScreenReceiver(Context context) {
        IntentFilter screenIntent = new IntentFilter();
        screenIntent.addAction(Intent.ACTION_SCREEN_ON);
        screenIntent.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(this, screenIntent);
    }

    public void unregisterScreenReceiver(Context context) {
        // Must follow registerScreenReceiver on the same context, because unregisterReceiver
        // throws for a receiver that was never registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // String.valueOf turns a null action into "null", which matches neither case, so the
        // string switch does not throw.
        switch (String.valueOf(intent.getAction())) {
            case Intent.ACTION_SCREEN_ON:
                onScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                onScreenOff(context);
                break;
        }
    }

    abstract protected void onScreenOn(Context context);

    abstract protected void onScreenOff(Context context);

}
