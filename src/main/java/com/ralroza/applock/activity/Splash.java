/*
 * onCreate registers appListReceiver and queues LoadAppListService. The local completion broadcast
 * starts LockService when "app_lock_state" (default true) is on, then calls askUsageAccess.
 * askUsageAccess either sends the user to settings or goes on to openLockScreen. openLockScreen
 * either asks for a first pattern or opens the unlock screen and finishes. onActivityResult picks
 * up the chain after each outside screen returns.
 */
package com.ralroza.applock.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.service.LoadAppListService;
import com.ralroza.applock.service.LockService;

/**
 * Launcher screen. It waits until LoadAppListService has filled the app table, starts the lock
 * service, asks for usage access, then opens the first-pattern screen or the app's own lock screen.
 * Results: 20 back from usage access settings, 21 back from CreatePattern.
 */
public class Splash extends BaseActivity {
    private BroadcastReceiver appListReceiver = new BroadcastReceiver() {
        // Handles one completion broadcast only.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered here, so a repeated broadcast can't restart the chain; the unregister
            // in onDestroy then finds nothing to remove.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if (PreferenceHelper.getInstance(Splash.this).getBoolean("app_lock_state", true)) {
                LockService.start(Splash.this);
            }
            askUsageAccess();
        }
    };

    /**
     * Opens usage access settings while the permission is missing, with PermissionDialog over them
     * until that hint has been closed once; otherwise goes on to the lock step.
     */
    private void askUsageAccess() {
        if (!LockHelper.hasUsageStatsPermission(this)) {
            try {
                // Returning from settings reaches openLockScreen through result 20, whether or not
                // access was granted.
                startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 20);
                if (PreferenceHelper.getInstance(this).getBoolean("is_show_permission_dialog", true)) {
                    // Started after the settings screen, so the hint appears on top of it; the
                    // preference defaults to showing it.
                    startActivity(new Intent(this, PermissionDialog.class));
                }
                // Stops openLockScreen from running now; it runs when result 20 arrives.
                return;
            } catch (ActivityNotFoundException e) {
                // When no settings screen handles the intent, the flow goes straight on to the
                // lock step.
                e.printStackTrace();
            }
        }
        openLockScreen();
    }

    /**
     * Without any pattern or PIN the user creates a pattern first; otherwise this app's own unlock
     * screen of the chosen kind opens.
     */
    private void openLockScreen() {
        // Neither credential is saved: the first-run case, which can only create a pattern.
        if (!LockHelper.hasGesture(this) && !LockHelper.hasPasscode(this)) {
            startActivityForResult(new Intent(this, CreatePattern.class), 21);
            return;
        }
        // "use_pin" chooses between the PIN and pattern unlock screens.
        startActivity(new Intent(this, PreferenceHelper.getInstance(this).getBoolean("use_pin")
                ? PinSelfUnlock.class : PatternSelfUnlock.class));
        // Splash finishes, so back from the unlock screen does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 20:
                openLockScreen();
                break;
            // Back from CreatePattern: on success MainActivity opens; in every case Splash
            // finishes.
            case 21:
                // Leaving the first pattern unsaved closes the app.
                if (resultCode == RESULT_OK) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                appListReceiver, new IntentFilter("com.ralroza.applock.LOAD_APP_LIST_COMPLETED"));
        // The receiver is registered before the work is queued, so a fast completion broadcast is
        // not missed.
        LoadAppListService.enqueueLoad(this);
    }

    @Override
    protected void onDestroy() {
        // Covers leaving the screen before the broadcast arrives; otherwise the receiver would
        // stay registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appListReceiver);
        super.onDestroy();
    }
}
