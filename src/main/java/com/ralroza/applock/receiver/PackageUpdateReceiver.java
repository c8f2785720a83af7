/*
 * Keeps the stored lock list in step with app installs and removals. When this app itself is
 * replaced, it reloads the app list and restarts the lock service if the app_lock_state
 * preference, which defaults to true, is on. For other packages it looks up the stored entry
 * first. On install it either inserts a new entry and opens NewAppInstallLocker, or refreshes a
 * known entry's name and announces it. On full removal it deletes the entry and announces that,
 * using local broadcasts that carry the entry under "lock_info".
 */
package com.ralroza.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralroza.applock.helper.LockDatabase;
import com.ralroza.applock.helper.PackageFlags;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.activity.NewAppInstallLocker;
import com.ralroza.applock.model.LockInfo;
import com.ralroza.applock.service.LoadAppListService;
import com.ralroza.applock.service.LockService;

public class PackageUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            LoadAppListService.enqueueLoad(context);
            if (PreferenceHelper.getInstance(context).getBoolean("app_lock_state", true))
                LockService.start(context);
            return;
        }
        // Package broadcasts carry a package URI, so the scheme-specific part is the package name
        // itself, for example com.example.app. Without data there is nothing to look up.
        if (intent.getData() == null) return;
        final String packageName = intent.getData().getEncodedSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) return;
        PackageManager pm = context.getPackageManager();
        // Load lockInfo from the database
        final LockDatabase db = LockDatabase.getInstance(context);
        // Fetched once before the switch so the install and removal branches share it. Null means
        // the package has no stored entry.
        final LockInfo lockInfo = db.getLockInfo(packageName);
        // Any action other than package added or fully removed matches no case and does nothing.
        switch (intent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
                // Only packages with a launch intent are handled; other installs are ignored.
                if (pm.getLaunchIntentForPackage(packageName) != null) {
                    // It's a launchable app
                    ApplicationInfo applicationInfo = null;
                    // A failed lookup only logs and leaves applicationInfo null, which skips the
                    // rest of this branch.
                    try {
                        applicationInfo = pm.getApplicationInfo(packageName, PackageFlags.UNINSTALLED_PACKAGES_FLAG);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (applicationInfo != null && pm.getApplicationIcon(applicationInfo) != null) {
                        String appName = pm.getApplicationLabel(applicationInfo).toString();
                        if (lockInfo == null) {
                            // Not yet in the database
                            LockInfo info = new LockInfo(packageName);
                            info.setAppName(appName);
                            info.setAppInfo(applicationInfo);
                            // The entry is stored before the locker screen opens, and that same
                            // unlocked entry is passed to it.
                            db.insertLockInfo(info);
                            // Check if app lock is on
                            if (PreferenceHelper.getInstance(context).getBoolean("app_lock_state", true)) {
                                // Lock new app when is installed
                                Intent lock = new Intent(context, NewAppInstallLocker.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra("lock_info", info);
                                context.startActivity(lock);
                            }
                        } else {
                            // Already known app was installed again
                            // Update the stored name if the app's label changed
                            if (!lockInfo.getAppName().equals(appName)) {
                                // Set the new name to lockInfo and update the db
                                lockInfo.setAppName(appName);
                                db.updateLockInfo(lockInfo);
                            }
                            // Sent for every reinstall of a known app, whether or not its name
                            // changed.
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("com.ralroza.applock.APP_INSTALLED")
                                            .putExtra("lock_info", lockInfo));
                        }
                    }
                }
                break;
            case Intent.ACTION_PACKAGE_FULLY_REMOVED:
                // Only packages already in the database are deleted and announced.
                if (lockInfo != null) {
                    db.deleteLockInfo(lockInfo);
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent("com.ralroza.applock.APP_REMOVED")
                                    .putExtra("lock_info", lockInfo));
                }
                break;
        }
    }
}
