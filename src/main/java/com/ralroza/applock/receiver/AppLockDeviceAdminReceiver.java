/*
 * Device admin receiver for the app lock. When disabling admin rights is requested, it returns a
 * warning text and calls abortBroadcast before the normal handling runs.
 */
package com.ralroza.applock.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralroza.applock.R;

public class AppLockDeviceAdminReceiver extends DeviceAdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // DeviceAdminReceiver shows this returned text to the user as a warning before admin
        // rights are removed.
        return context.getString(R.string.admin_receiver_status_disabled);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_DEVICE_ADMIN_DISABLE_REQUESTED.equals(intent.getAction())) {
            abortBroadcast();
        }
        super.onReceive(context, intent);
    }

}
