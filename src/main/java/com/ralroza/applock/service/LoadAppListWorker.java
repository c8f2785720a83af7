/*
 * Keeps a database of launcher apps and their lock state in step with the installed apps. doWork
 * gathers launcher activities and drops this app's own package. On the first run, when
 * getFlag("lock_is_init_db") is false, it inserts one unlocked LockInfo per distinct package and
 * then stores the flag. On later runs it deletes rows for packages no longer listed, refreshes
 * changed labels, deletes rows whose application info lookup throws, and inserts unlocked rows for
 * new packages. enqueueAppListLoad schedules a one-off run and returns LiveData for watching it.
 */
package com.ralroza.applock.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ralroza.applock.model.LockInfo;

import util.AppConstants;
import util.IntentUtils;
import util.AppPreferences;
import util.LockDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadAppListWorker extends Worker {
    public LoadAppListWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Each call enqueues a separate request; the returned LiveData follows only this request's id.
     */
    public static LiveData<WorkInfo> enqueueAppListLoad(Context context) {
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(LoadAppListWorker.class).build();
        WorkManager.getInstance(context).enqueue(workRequest);
        return WorkManager.getInstance(context)
                .getWorkInfoByIdLiveData(workRequest.getId());
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // One ResolveInfo is returned per launcher activity, so a package with two launcher
        // activities appears twice here.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        // Remove AppLock from list
        for (int i = resolveInfos.size() - 1; i >= 0; i--) {
            // The loop runs backwards so that removing index i does not shift entries not yet
            // visited.
            if (resolveInfos.get(i).activityInfo.packageName.equals("com.ralroza.applock")) {
                resolveInfos.remove(i);
            }
        }
        if (!AppPreferences.getInstance(context).getFlag("lock_is_init_db")) {
            // Init Database
            try {
                List<LockInfo> lockInfos = new ArrayList<>();
                for (ResolveInfo rInfo : resolveInfos) {
                    // Skips packages already collected, so a package with several launcher
                    // activities gets one row.
                    if (!IntentUtils.hasLockInfo(lockInfos, rInfo.activityInfo.packageName)) {
                        final String packageName = rInfo.activityInfo.packageName;
                        LockInfo lockInfo = new LockInfo(packageName);
                        lockInfo.setLocked(false);
                        // getApplicationInfo throws when the package cannot be found; any
                        // exception in this loop jumps past insertLockInfos, so none of the
                        // collected rows are inserted on that run.
                        lockInfo.setAppName(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, AppConstants.APP_INFO_FLAGS)).toString());
                        lockInfos.add(lockInfo);
                    }
                }
                LockDatabase.getInstance(context).insertLockInfos(lockInfos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Save status
            AppPreferences.getInstance(context).putBoolean("lock_is_init_db", true);
        } else {
            // Update database
            List<LockInfo> lockInfos = LockDatabase.getInstance(context).getAllLockInfos();

            // Apps gone from the launcher list and newly found apps
            List<LockInfo> deletedList = new ArrayList<>();
            List<LockInfo> addedList = new ArrayList<>();

            // Drop entries whose app is no longer in the launcher list
            for (int i = lockInfos.size() - 1; i >= 0; i--) {
                // Example: stored [a, b, c] with launcher packages [a, c] moves b to deletedList
                // and leaves lockInfos as [a, c].
                if (!IntentUtils.hasResolveInfo(resolveInfos, lockInfos.get(i).getPackageName())) {
                    deletedList.add(lockInfos.get(i));
                    lockInfos.remove(i);
                }
            }

            // Update database
            LockDatabase.getInstance(context).deleteLockInfos(deletedList);


            // Check and update name changed
            Iterator<LockInfo> iterator = lockInfos.iterator();
            while (iterator.hasNext()) {
                LockInfo lockInfo = iterator.next();
                try {
                    // The database is written only when the current label differs from the stored
                    // one.
                    String appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(lockInfo.getPackageName(), AppConstants.APP_INFO_FLAGS)).toString();
                    if (!appName.equals(lockInfo.getAppName())) {
                        lockInfo.setAppName(appName);
                        LockDatabase.getInstance(context).updateLockInfo(lockInfo);
                    }
                } catch (Exception e) {
                    // App removed
                    LockDatabase.getInstance(context).deleteLockInfo(lockInfo);
                    // Removing the entry through the iterator avoids a
                    // ConcurrentModificationException and keeps lockInfos matching what remains
                    // stored.
                    iterator.remove();
                }
            }

            // Add new app to database
            try {
                for (ResolveInfo rInfo : resolveInfos) {
                    // Checking both lists prevents duplicates: launcher packages [a, d, d] with
                    // stored [a] adds d exactly once.
                    if (!IntentUtils.hasLockInfo(lockInfos, rInfo.activityInfo.packageName)
                            && !IntentUtils.hasLockInfo(addedList, rInfo.activityInfo.packageName)) {
                        final String packageName = rInfo.activityInfo.packageName;
                        LockInfo lockInfo = new LockInfo(packageName);
                        lockInfo.setLocked(false);
                        lockInfo.setAppName(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, AppConstants.APP_INFO_FLAGS)).toString());
                        addedList.add(lockInfo);
                    }
                }
                // One batch insert; a lookup exception in the loop above skips it, so no new rows
                // are added on that run.
                LockDatabase.getInstance(context).insertLockInfos(addedList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Success is reported on every path, including ones where exceptions were caught, so
        // WorkManager does not retry.
        return Result.success();
    }
}
