/*
 * Keeps a stored list of lock entries in step with the apps that currently have a launcher
 * activity, as background work queued through enqueueLoad. onCreate caches the PackageManager, and
 * onHandleWork then lists launchable packages, leaving out this app. If the "lock_is_init_db"
 * preference is unset, it inserts one unlocked entry per package and sets the flag. Otherwise it
 * deletes stored entries whose package no longer resolves or whose app info can't be read,
 * refreshes changed labels, and inserts entries for new packages. Every run ends with a local
 * broadcast so that listeners can reload.
 */
package com.ralroza.applock.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.LockDatabase;
import com.ralroza.applock.helper.PackageFlags;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.model.LockInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadAppListService extends JobIntentService {
  private PackageManager packageManager;

  public static void enqueueLoad(Context context) {
    // The intent carries no extras, since onHandleWork reads nothing from it; 6794 is the job ID
    // that enqueueWork requires.
    enqueueWork(context, LoadAppListService.class, 6794, new Intent());
  }

  @Override public void onCreate() {
    super.onCreate();
    // onCreate runs before any work is handled, so onHandleWork can use this field without a null
    // check.
    packageManager = getPackageManager();
  }

  @Override protected void onHandleWork(@NonNull Intent intent) {
    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    // One package with several launcher activities appears here more than once, which is why both
    // insert loops below check addInfos for duplicates.
    List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
    // Exclude this app itself from the list.
    for (int i = resolveInfos.size() - 1; i >= 0; i--) {
      // Walking from the end means remove(i) only shifts entries that have already been checked,
      // so none is skipped.
      if (resolveInfos.get(i).activityInfo.packageName.equals("com.ralroza.applock")) {
        resolveInfos.remove(i);
      }
    }

    // Check if first time initing list.
    if (PreferenceHelper.getInstance(this).getBoolean("lock_is_init_db")) {
      // Check changed entry
      List<LockInfo> changedInfos = LockDatabase.getInstance(this).getAllLockInfo();
      // deleteInfos is written to the database in one batch; addInfos also serves as the duplicate
      // check while new entries are gathered.
      List<LockInfo> deleteInfos = new ArrayList<LockInfo>();
      List<LockInfo> addInfos = new ArrayList<LockInfo>();
      // Find stored packages that are no longer launchable
      for (int i = changedInfos.size() - 1; i >= 0; i--) {
        // Each stored entry missing from resolveInfos moves into deleteInfos, so after this loop
        // changedInfos holds only the entries that are still present.
        if (!LockHelper.hasResolvedPackage(resolveInfos, changedInfos.get(i).getPackageName())) {
          deleteInfos.add(changedInfos.get(i));
          changedInfos.remove(i);
        }
      }
      // Delete removed packages
      LockDatabase.getInstance(LoadAppListService.this).deleteLockInfos(deleteInfos);
      // Refresh app names; drop entries whose app info can't be read
      Iterator<LockInfo> iterator = changedInfos.iterator();
      // Iterator.remove drops entries during the walk; removing through the list itself would make
      // the next call to next() throw ConcurrentModificationException.
      while (iterator.hasNext()) {
        LockInfo currentLockInfo = iterator.next();
        try {
          String appName = packageManager.getApplicationLabel(
              packageManager.getApplicationInfo(currentLockInfo.getPackageName(),
                  PackageFlags.UNINSTALLED_PACKAGES_FLAG)).toString();
          // The database is written only when the label differs: stored "Notes" and current
          // "Notepad" update the row, but equal labels cause no write.
          if (!appName.equals(currentLockInfo.getAppName())) {
            currentLockInfo.setAppName(appName);
            LockDatabase.getInstance(this).updateLockInfo(currentLockInfo);
          }
        } catch (Exception e) {
          // Any exception, such as NameNotFoundException from getApplicationInfo, deletes the row
          // and also drops the entry from changedInfos, which the add step below checks.
          LockDatabase.getInstance(LoadAppListService.this).deleteLockInfo(currentLockInfo);
          iterator.remove();
        }
      }
      // Add newly found packages
      try {
        for (ResolveInfo infoDevice : resolveInfos) {
          // A package counts as new only if it is absent from the remaining stored entries and
          // from this run's queue. A package with two launcher activities is queued once, because
          // the second match is found in addInfos.
          if (!LockHelper.hasLockedPackage(changedInfos, infoDevice.activityInfo.packageName)
              && !LockHelper.hasLockedPackage(addInfos, infoDevice.activityInfo.packageName)) {
            LockInfo lockInfo = new LockInfo(infoDevice.activityInfo.packageName);
            lockInfo.setLocked(false);
            lockInfo.setAppName(packageManager.getApplicationLabel(
                packageManager.getApplicationInfo(infoDevice.activityInfo.packageName,
                    PackageFlags.UNINSTALLED_PACKAGES_FLAG)).toString());
            addInfos.add(lockInfo);
          }
        }
        // This line is reached only if every label lookup in the loop succeeds; an exception jumps
        // straight to the catch.
        LockDatabase.getInstance(LoadAppListService.this).insertLockInfos(addInfos);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // First time initing, just add new entries
      try {
        List<LockInfo> addInfos = new ArrayList<LockInfo>();
        for (ResolveInfo infoDevice : resolveInfos) {
          // In this branch only the entries queued here are checked; stored entries are not
          // consulted.
          if (!LockHelper.hasLockedPackage(addInfos, infoDevice.activityInfo.packageName)) {
            LockInfo lockInfo = new LockInfo(infoDevice.activityInfo.packageName);
            lockInfo.setLocked(false);
            String appName = packageManager.getApplicationLabel(
                packageManager.getApplicationInfo(infoDevice.activityInfo.packageName,
                    PackageFlags.UNINSTALLED_PACKAGES_FLAG)).toString();
            lockInfo.setAppName(appName);
            addInfos.add(lockInfo);
          }
        }
        LockDatabase.getInstance(this).insertLockInfos(addInfos);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // The flag is set even when the try block above threw, so every later run takes the sync
      // branch.
      PreferenceHelper.getInstance(this).putBoolean("lock_is_init_db", true);
    }
    // Sent on both branches once the database work is done; listeners registered with
    // LocalBroadcastManager for this action receive it.
    LocalBroadcastManager.getInstance(this)
        .sendBroadcast(new Intent("com.ralroza.applock.LOAD_APP_LIST_COMPLETED"));
  }
}
