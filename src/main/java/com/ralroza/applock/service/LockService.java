/*
 * Runs as a foreground service that polls the foreground app every 250 ms on its own thread and
 * opens a PIN or pattern unlock screen when a locked package comes to the front. onCreate sets
 * running, registers the screen receiver and calls startForeground with an ongoing notification.
 * onStartCommand starts the poll thread unless threadActive shows one is already running. Screen
 * off clears running, which ends the loop at its next check, and removes the
 * "last_load_package_name" preference. Screen on sets running again and calls start. The loop
 * reads that preference to avoid relaunching the lock screen for the package last handled, and
 * clears it when another app comes to the front.
 */
package com.ralroza.applock.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.LockDatabase;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.activity.PatternUnlock;
import com.ralroza.applock.activity.PinUnlock;
import com.ralroza.applock.receiver.ScreenOnOffReceiver;

import java.util.List;

public class LockService extends Service {

  /**
   * This is the loop condition of the poll thread. It is written from the main thread (receiver,
   * onDestroy) and read on the poll thread, so it is volatile to make the change visible.
   */
  public volatile boolean running = false;
  /**
   * Guards against starting a second poll thread; it is cleared only after the loop exits.
   */
  public volatile boolean threadActive = false;
  private ActivityManager activityManager;
  private ScreenOnOffReceiver screenReceiver = new ScreenOnOffReceiver() {
    @Override public void onScreenOn(Context context) {
      running = true;
      // running must be true before start, or a new poll thread would exit at once. If the screen
      // comes back on within the 250 ms sleep, the old thread has not yet seen false, so
      // threadActive is still true, no new thread starts, and the old one keeps looping.
      start(context);
    }

    @Override public void onScreenOff(Context context) {
      // Clearing this means the package in front after screen on is treated as not yet handled and
      // can be locked again.
      PreferenceHelper.getInstance(context).remove("last_load_package_name");
      running = false;
      LockHelper.finishAllActivities();
    }
  };

  public static void start(Context context) {
    // ContextCompat calls startForegroundService on Android O and later and startService below
    // that; the startForeground in onCreate satisfies the foreground requirement.
    ContextCompat.startForegroundService(context, new Intent(context, LockService.class));
  }

  private boolean isHomePackage(String packageName) {
    final Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);

    final ResolveInfo result =
        getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    // A null result, when no home activity resolves, makes every package count as not home.
    return result != null && packageName.equals(result.activityInfo.packageName);
  }

  public static void stop(Context context) {
    Intent intent = new Intent(context, LockService.class);
    // stopService leads to onDestroy, which clears running so the poll thread ends.
    context.stopService(intent);
  }

  private void launchLockScreen(String packageName) {
    // Close all activities
    LockHelper.finishAllActivities();

    // The "use_pin" preference picks PinUnlock when true and PatternUnlock otherwise.
    boolean usePin = PreferenceHelper.getInstance(this).getBoolean("use_pin");
    Intent intent = new Intent(this, usePin ? PinUnlock.class : PatternUnlock.class);
    // Pass package info
    intent.putExtra("lock_package_name", packageName);
    // Launch activity from service
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    startActivity(intent);
  }

  /**
   * Get the foreground package.
   *
   * @return Package name.
   */
  public String getForegroundPackage() {
    // An empty string is returned when nothing is found; the poll loop skips that case with
    // TextUtils.isEmpty.
    String foregroundPackage = "";
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      List<ActivityManager.RunningTaskInfo> runningTaskInfos =
          activityManager.getRunningTasks(1); // 1 Means get only the top task
      if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
        foregroundPackage = runningTaskInfos.get(0).topActivity.getPackageName();
      }
    } else {
      UsageStatsManager usageStatsManager =
          (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
      long currentTimeMillis = System.currentTimeMillis();
      UsageEvents.Event event = new UsageEvents.Event();
      // Only events from the last 10 seconds (1000 * 10 ms) are read, and the loop keeps the last
      // MOVE_TO_FOREGROUND. If A came forward 8 s ago and B 2 s ago, B is returned; if no app came
      // forward in that window, the result is "".
      UsageEvents queryUsageStats =
          usageStatsManager.queryEvents(currentTimeMillis - 1000 * 10, currentTimeMillis);
      while (queryUsageStats.hasNextEvent()) {
        queryUsageStats.getNextEvent(event);
        if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
          foregroundPackage = event.getPackageName();
        }
      }
    }

    return foregroundPackage;
  }

  @Nullable @Override public IBinder onBind(Intent intent) {
    // Clients only start and stop this service; they cannot bind to it.
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();
    activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    running = true;
    screenReceiver.registerScreenReceiver(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // A channel is required for notifications on O and later. IMPORTANCE_LOW makes it silent,
      // and it must exist before the builder below posts to the same channel ID.
      NotificationChannel channel = new NotificationChannel("com.ralroza.applock.channel",
          getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
      // Configure the notification channel.
      channel.setDescription(getString(R.string.protect_your_privacy));
      channel.setShowBadge(false);
      channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      notificationManager.createNotificationChannel(channel);
    }
    Notification notification =
        new NotificationCompat.Builder(this, "com.ralroza.applock.channel").setContentTitle(
            getString(R.string.app_name))
            .setContentText(getString(R.string.protect_your_privacy))
            .setSmallIcon(R.drawable.ic_menu_security)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .build();
    // The notification with ID 13 is posted as ongoing, and the service is promoted to the
    // foreground.
    startForeground(13, notification);
  }

  @Override public void onDestroy() {
    running = false;
    // The receiver is unregistered so no screen-on event calls start after destruction; clearing
    // running ends the poll thread after its current sleep.
    screenReceiver.unregisterScreenReceiver(this);
    super.onDestroy();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // onStartCommand runs on the main thread, so repeated starts cannot interleave this check and
    // set.
    if (!threadActive) {
      threadActive = true;
      new Thread(new Runnable() {
        @Override public void run() {
          while (running) {
            String foregroundPackageName = getForegroundPackage();
            String currentLockPackage = PreferenceHelper.getInstance(LockService.this)
                .getString("last_load_package_name");
            // Empty results and this app's own package are skipped, so the unlock screen being in
            // front never triggers another lock.
            if (!TextUtils.isEmpty(foregroundPackageName) && !"com.ralroza.applock".equals(
                foregroundPackageName)) {
              if (!foregroundPackageName.endsWith(".packageinstaller")) {
                // With no last-handled package, any open lock activities are closed. With a
                // different app in front, the stored package is cleared, so returning to it locks
                // it again.
                if (TextUtils.isEmpty(currentLockPackage)) {// empty past lock package
                  LockHelper.finishAllActivities();
                } else if (!currentLockPackage.equals(foregroundPackageName)) {
                  // reset so next time we can still launch activity if needed
                  PreferenceHelper.getInstance(LockService.this)
                      .remove("last_load_package_name");
                }
              }

              // The lock screen opens only when the lock is on, a pattern or PIN exists, the
              // package is not home, and it is locked in the database. The last condition stops a
              // relaunch every 250 ms while the same handled app stays in front.
              if (PreferenceHelper.getInstance(LockService.this)
                  .getBoolean("app_lock_state", true) // check if app lock is turned on
                  && (LockHelper.hasGesture(LockService.this)
                  || LockHelper.hasPasscode(LockService.this)) // a pattern or pin is set up
                  && !isHomePackage(foregroundPackageName) // not the home launcher
                  && LockDatabase.getInstance(LockService.this)
                  .isPackageLocked(foregroundPackageName) // current application is locked
                  && !currentLockPackage.equals(
                  foregroundPackageName)) { // not the package last handled

                launchLockScreen(foregroundPackageName);
              }
            }

            try {
              Thread.sleep(250); // poll interval
            } catch (InterruptedException ie) {
              ie.printStackTrace();
            }
          }
          // This is cleared after the loop ends, so the next onStartCommand can start a fresh
          // thread.
          threadActive = false;
        }
      }).start();
    }
    // With START_STICKY the system restarts the service after killing it, possibly with a null
    // intent, which this method never reads.
    return START_STICKY;
  }
}
