/*
 * Robolectric tests of the app's background parts: LockService's polling of usage events and the
 * unlock screens it starts, the package receivers and the new-app prompt, the package-replaced
 * receivers, LoadAppListService's sync of the lock table, and the device admin's warning. setUp
 * clears the singletons and JobIntentService's enqueuer cache, so each test gets a fresh database,
 * preferences and job scheduler. It also records the app's local broadcasts in local. The
 * lock-service tests run the real polling thread, so they wait by sleeping and stop the service in
 * finally blocks. foreground() feeds UsageStatsManager events with strictly rising times.
 */
package com.ralroza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.job.JobScheduler;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralroza.applock.activity.NewAppInstallLocker;
import com.ralroza.applock.activity.PatternUnlock;
import com.ralroza.applock.activity.PinUnlock;
import com.ralroza.applock.helper.LockDatabase;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.model.LockInfo;
import com.ralroza.applock.receiver.AppLockDeviceAdminReceiver;
import com.ralroza.applock.receiver.MyPackageReplacedReceiver;
import com.ralroza.applock.receiver.PackageUpdateReceiver;
import com.ralroza.applock.service.LoadAppListService;
import com.ralroza.applock.service.LockService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Lock service, package receivers, app list reload and device admin. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
  /**
   * setUpLocker puts both packages in the lock table, but it also registers HOME as the home
   * launcher. The service must never ask for HOME.
   */
  private static final String LOCKED = "com.example.locked";
  private static final String HOME = "com.example.home";
  private Application app;
  private LockDatabase db;
  private PreferenceHelper prefs;
  /**
   * Local broadcasts caught by the recorder, in arrival order. Tests read them by index, e.g.
   * local.get(0) for the first.
   */
  private final List<Intent> local = new ArrayList<>();
  /**
   * Time of the last fake usage event. foreground() moves it forward by at least 1 ms on each
   * call.
   */
  private long eventTime;

  @Before
  public void setUp() {
    // The app's singletons outlive a test's Application: start each test with fresh ones.
    ReflectionHelpers.setStaticField(LockDatabase.class, "instance", null);
    ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
    // JobIntentService caches each service's enqueuer, and with it an earlier test's JobScheduler.
    ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    app = RuntimeEnvironment.getApplication();
    // These are created after the static fields are cleared, so they are new instances bound to
    // this test's Application.
    db = LockDatabase.getInstance(app);
    prefs = PreferenceHelper.getInstance(app);
    // Only broadcasts sent through LocalBroadcastManager reach this recorder, because it is
    // registered there rather than on the context.
    BroadcastReceiver recorder = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        local.add(intent);
      }
    };
    IntentFilter filter = new IntentFilter("com.ralroza.applock.APP_INSTALLED");
    filter.addAction("com.ralroza.applock.APP_REMOVED");
    filter.addAction("com.ralroza.applock.LOAD_APP_LIST_COMPLETED");
    LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);
  }

  @After
  public void tearDown() {
    // Test purchases are added through a static hook and would otherwise carry over into later
    // tests.
    BillingClient.clearTestPurchases();
  }

  // ---- LockService ----

  @Test
  public void lockServiceOpensUnlockScreenOnlyForLockedAppNotHomeSelfOrJustUnlocked()
      throws Exception {
    setUpLocker();
    LockHelper.saveLastLoadPackageName(app, LOCKED); // just unlocked
    foreground(LOCKED);
    ServiceController<LockService> controller = startLockService();
    try {
      assertNoLockScreen();
      foreground(HOME); // home is in the lock table too, yet never asks
      assertNoLockScreen();
      // Bringing home to the front clears the saved last-loaded package. That is why LOCKED asks
      // again further down.
      assertNull(prefs.getString("last_load_package_name", null));
      // This app is in the lock table too, yet bringing it to the front starts no unlock screen.
      foreground(app.getPackageName());
      assertNoLockScreen();

      foreground(LOCKED);
      Intent lock = awaitLockScreen();
      Thread.sleep(100); // while the unlock screen comes forward, it is not launched again
      // awaitLockScreen already took the first start. At most one more is allowed within the 100
      // ms, so a relaunch on every poll fails the test.
      int again = 0;
      while (shadowOf(app).getNextStartedActivity() != null) again++;
      assertTrue(again <= 1);
      // Leaves this app, which never asks, in front before the intent is checked.
      foreground(app.getPackageName());
      // use_pin is not set in this test, so the pattern screen is chosen. The next test sets it
      // and gets PinUnlock.
      assertEquals(PatternUnlock.class.getName(), lock.getComponent().getClassName());
      assertEquals(LOCKED, lock.getStringExtra("lock_package_name"));
      // NEW_TASK is needed because a service is not an activity context, and starting an activity
      // from one requires that flag.
      assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    } finally {
      stop(controller);
    }
  }

  @Test
  public void lockServiceNotificationScreenOffOnAndStop() throws Exception {
    setUpLocker();
    prefs.putBoolean("use_pin", true);
    ServiceController<LockService> controller = startLockService();
    LockService service = controller.get();
    // LockService runs in the foreground. Its notification must be ongoing, titled with the app
    // name, and posted on a channel that exists.
    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertNotNull(notification);
    assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    assertEquals(app.getString(R.string.app_name),
        notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertNotNull(nm.getNotificationChannel(notification.getChannelId()));

    // Screen off: the handled package is forgotten, tracked screens close, polling stops.
    Activity tracked = Robolectric.buildActivity(Activity.class).setup().get();
    LockHelper.trackActivity(tracked);
    LockHelper.saveLastLoadPackageName(app, LOCKED);
    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
    // Idling the main looper delivers the screen-off broadcast to the service's receiver.
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(prefs.getString("last_load_package_name", null));
    assertTrue(tracked.isFinishing());
    // Waits for the polling thread to end, then drops any activity it started in the meantime.
    awaitPollingEnded(service);
    // This event comes after polling stopped, so no unlock screen may follow it.
    foreground(LOCKED);
    assertNoLockScreen();

    // Screen on: the service is started again and, run by the system, polls again.
    shadowOf(app).clearStartedServices();
    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
    shadowOf(Looper.getMainLooper()).idle();
    // Screen on restarts the service through startService, which Robolectric only records.
    Intent restart = shadowOf(app).getNextStartedService();
    assertEquals(LockService.class.getName(), restart.getComponent().getClassName());
    // The recorded restart is replayed by hand as the second start command (startId 2), and that
    // starts polling again.
    controller.startCommand(0, 2);
    // LOCKED is still the latest foreground event, so the new polling asks at once. Because
    // use_pin is set, it now opens the PIN screen.
    Intent lock = awaitLockScreen();
    foreground(app.getPackageName());
    assertEquals(PinUnlock.class.getName(), lock.getComponent().getClassName());

    // Stopping ends the polling: a locked app no longer asks.
    stop(controller);
    foreground(LOCKED);
    assertNoLockScreen();
  }

  @Test
  public void lockServiceAsksNothingWhileLockerOffOrNoPasswordSet() throws Exception {
    setUpLocker();
    // With the locker off, the service runs but ignores the locked app in front.
    prefs.putBoolean("app_lock_state", false);
    foreground(LOCKED);
    ServiceController<LockService> controller = startLockService();
    try {
      assertNoLockScreen();
      prefs.putBoolean("app_lock_state", true);
      // The locker is on again but no passcode is saved. setUpLocker saved no gesture either, so
      // no secret exists and nothing is asked.
      LockHelper.deletePasscode(app);
      assertNoLockScreen();
    } finally {
      stop(controller);
    }
  }

  // ---- Package receivers ----

  @Test
  public void newLaunchableAppIsStoredUnlockedAndOfferedForLocking() {
    install("com.example.maps", "Maps");
    // app_lock_state is not set in this test. The receiver stores the new launchable app unlocked
    // and starts NewAppInstallLocker.
    deliverPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
    LockInfo stored = db.getLockInfo("com.example.maps");
    assertEquals("Maps", stored.getAppName());
    assertFalse(stored.isLocked());

    Intent ask = shadowOf(app).getNextStartedActivity();
    assertEquals(NewAppInstallLocker.class.getName(), ask.getComponent().getClassName());
    // The screen is built from the recorded intent, so it receives the LockInfo extra that the
    // receiver attached.
    NewAppInstallLocker locker = Robolectric.buildActivity(NewAppInstallLocker.class, ask).setup().get();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // The prompt shows the localized message, a space, the app label and a question mark, e.g. "…
    // Maps?".
    assertEquals(app.getString(R.string.msg_lock_new_app) + " Maps?",
        ((TextView) dialog.findViewById(R.id.tv_lock_new_app)).getText().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idling lets the click's work and its local broadcast finish before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(db.isPackageLocked("com.example.maps"));
    assertTrue(locker.isFinishing());
    assertEquals("com.ralroza.applock.APP_INSTALLED", local.get(0).getAction());
    assertEquals("com.example.maps", ((LockInfo) local.get(0).getParcelableExtra("lock_info")).getPackageName());
  }

  @Test
  public void knownAppGetsNameRefreshedAndRemovedAppIsDeleted() {
    LockInfo known = new LockInfo("com.example.maps");
    known.setAppName("Old Maps");
    known.setLocked(true);
    // The package is stored locked under an old label, so the ADDED broadcast finds an app it
    // already knows.
    db.insertLockInfo(known);
    install("com.example.maps", "Maps");
    deliverPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
    assertNull(shadowOf(app).getNextStartedActivity()); // nothing to ask
    // The label is refreshed from the package manager, and the locked state is kept.
    assertEquals("Maps", db.getLockInfo("com.example.maps").getAppName());
    assertTrue(db.isPackageLocked("com.example.maps"));
    // The first local broadcast already carries the new name, sent without any prompt.
    LockInfo sent = local.get(0).getParcelableExtra("lock_info");
    assertEquals("Maps", sent.getAppName());

    // FULLY_REMOVED deletes the row and sends APP_REMOVED as the second local broadcast.
    deliverPackageBroadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.maps");
    assertNull(db.getLockInfo("com.example.maps"));
    assertEquals("com.ralroza.applock.APP_REMOVED", local.get(1).getAction());
  }

  @Test
  public void packageBroadcastsSkipUnlaunchableOrUnknownAppsAndAnswerNoKeepsAppUnlocked() {
    // This package has no launcher activity, unlike one set up by install(), so the receiver
    // ignores it.
    PackageInfo library = new PackageInfo();
    library.packageName = "com.example.lib";
    library.applicationInfo = new ApplicationInfo();
    library.applicationInfo.packageName = "com.example.lib";
    shadowOf(app.getPackageManager()).installPackage(library);
    deliverPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.lib");
    assertNull(db.getLockInfo("com.example.lib"));
    // Removing a package that was never stored sends nothing. local is still empty after both
    // cases.
    deliverPackageBroadcast(Intent.ACTION_PACKAGE_FULLY_REMOVED, "com.example.unknown");
    assertTrue(local.isEmpty());

    prefs.putBoolean("app_lock_state", false); // locker off: stored, nothing asked
    install("com.example.maps", "Maps");
    deliverPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
    LockInfo maps = db.getLockInfo("com.example.maps");
    assertFalse(maps.isLocked());
    assertNull(shadowOf(app).getNextStartedActivity());

    // The prompt is opened by hand with the stored LockInfo, because the receiver did not start it
    // while the locker was off.
    Intent ask = new Intent(app, NewAppInstallLocker.class).putExtra("lock_info", maps);
    Robolectric.buildActivity(NewAppInstallLocker.class, ask).setup();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // Answering no leaves the app unlocked, yet it is still announced with APP_INSTALLED.
    assertFalse(db.isPackageLocked("com.example.maps"));
    assertEquals("com.ralroza.applock.APP_INSTALLED", local.get(0).getAction());
  }

  @Test
  public void packageReplacedReloadsAppListAndRestartsServiceWhileLockerOn() {
    // PackageUpdateReceiver also handles MY_PACKAGE_REPLACED. Here it is called directly.
    Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED);
    prefs.putBoolean("app_lock_state", false);
    new PackageUpdateReceiver().onReceive(app, replaced);
    // The reload is queued whatever the locker state. assertLoadQueued cancels it, so the second
    // check sees only a new enqueue.
    assertLoadQueued();
    // With the locker off, LockService is not started.
    assertNull(shadowOf(app).getNextStartedService());

    prefs.putBoolean("app_lock_state", true);
    new PackageUpdateReceiver().onReceive(app, replaced);
    assertLoadQueued();
    assertEquals(LockService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void myPackageReplacedReceiverReloadsStartsServiceAndChecksPurchasesOnce() {
    new MyPackageReplacedReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
    // Runs the work the receiver posted to the main looper before anything is checked.
    shadowOf(Looper.getMainLooper()).idle();
    assertLoadQueued();
    assertEquals(LockService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
    assertTrue(prefs.getBoolean("billing_2_updated", false)); // no purchase: nothing to wait for
  }

  @Test
  public void myPackageReplacedReceiverKeepsCheckingWhenPurchaseFailsVerification()
      throws Exception {
    // A purchase that fails verification keeps billing_2_updated unset, so the check is repeated
    // on a later package update.
    BillingClient.addTestPurchase(new Purchase(
        "{\"productId\":\"com.ralroza.applock.pro\",\"purchaseState\":0,\"purchaseToken\":\"t\"}",
        "bm90IGEgc2lnbmF0dXJl"));
    new MyPackageReplacedReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(prefs.getBoolean("billing_2_updated", false));
  }

  @Test
  public void loadAppListSecondRunDeletesGoneRenamesAndAddsNewApps() throws Exception {
    // Marks the table as already filled, so the service takes its second-run path: deleting,
    // renaming and adding rather than loading from scratch.
    prefs.putBoolean("lock_is_init_db", true);
    LockInfo gone = new LockInfo("com.example.gone");
    gone.setAppName("Gone");
    LockInfo renamed = new LockInfo("com.example.renamed");
    renamed.setAppName("Old Name");
    renamed.setLocked(true);
    List<LockInfo> stored = new ArrayList<>();
    stored.add(gone);
    stored.add(renamed);
    // gone is not installed, renamed is installed under a new label, and fresh is not stored yet.
    db.insertLockInfos(stored);
    install("com.example.renamed", "New Name");
    install("com.example.fresh", "Fresh");
    // A second launcher entry of the same app.
    ComponentName second = new ComponentName("com.example.fresh", "com.example.fresh.Second");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(second);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(second, launcher);

    // enqueueLoad only schedules a job. runPendingJobs performs the service's work synchronously.
    LoadAppListService.enqueueLoad(app);
    Launcher.runPendingJobs(app);

    assertNull(db.getLockInfo("com.example.gone"));
    assertEquals("New Name", db.getLockInfo("com.example.renamed").getAppName());
    assertTrue(db.isPackageLocked("com.example.renamed"));
    assertEquals("Fresh", db.getLockInfo("com.example.fresh").getAppName());
    assertFalse(db.isPackageLocked("com.example.fresh"));
    // Two launcher entries of one package must still give exactly one row.
    int freshRows = 0;
    for (LockInfo info : db.getAllLockInfo()) {
      if (info.getPackageName().equals("com.example.fresh")) freshRows++;
    }
    assertEquals(1, freshRows);
    // The app's own package is never added to the table.
    assertNull(db.getLockInfo(app.getPackageName()));
    // The completion broadcast is the last local broadcast sent.
    assertEquals("com.ralroza.applock.LOAD_APP_LIST_COMPLETED", local.get(local.size() - 1).getAction());
  }

  @Test
  public void deviceAdminDisableRequestIsAnsweredWithWarning() {
    // The system sends this ordered broadcast to the admin component and reads the warning from
    // its result extras. (Robolectric skips a final result receiver once the broadcast is aborted,
    // so the result is read from the manifest receiver that answered.)
    app.sendOrderedBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
        .setComponent(new ComponentName(app, AppLockDeviceAdminReceiver.class)), null);
    shadowOf(Looper.getMainLooper()).idle();
    // Looks for the receiver instance that answered among the registered receivers. If several
    // match, the last one wins.
    BroadcastReceiver admin = null;
    for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
      if (wrapper.broadcastReceiver instanceof AppLockDeviceAdminReceiver) {
        admin = wrapper.broadcastReceiver;
      }
    }
    // The result extras hold the admin receiver's disabled-status string as the warning.
    assertEquals(app.getString(R.string.admin_receiver_status_disabled), admin.getResultExtras(false)
        .getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING).toString());
  }

  // ---- helpers ----

  /** A PIN is set, the locker is on, and LOCKED, the home app and this app are in the lock table. */
  private void setUpLocker() {
    LockHelper.savePasscode(app, "1234");
    prefs.putBoolean("app_lock_state", true);
    List<LockInfo> infos = new ArrayList<>();
    for (String pkg : new String[] {LOCKED, HOME, app.getPackageName()}) {
      LockInfo info = new LockInfo(pkg);
      info.setAppName(pkg);
      info.setLocked(true);
      infos.add(info);
    }
    db.insertLockInfos(infos);
    // HOME gets an activity matching MAIN with HOME and DEFAULT, so it resolves as the device's
    // home app.
    ComponentName home = new ComponentName(HOME, HOME + ".Launcher");
    ShadowPackageManager spm = shadowOf(app.getPackageManager());
    spm.addActivityIfNotPresent(home);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_HOME);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    spm.addIntentFilterForActivity(home, filter);
    // The screen must be on, because screen off stops the polling, as the notification test shows.
    shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
  }

  private ServiceController<LockService> startLockService() {
    // Robolectric only records LockService.start. The recorded intent is used to create and start
    // the service for real, which starts its polling thread.
    LockService.start(app);
    Intent started = shadowOf(app).getNextStartedService();
    // This is startId 1. The screen-on restart in the notification test sends startId 2.
    return Robolectric.buildService(LockService.class, started).create().startCommand(0, 1);
  }

  private void stop(ServiceController<LockService> controller) throws InterruptedException {
    // The stop request is only recorded, so the controller must destroy the service itself before
    // the polling thread can be awaited.
    LockService.stop(app);
    controller.destroy();
    awaitPollingEnded(controller.get());
  }

  private void foreground(String pkg) {
    // Within the service's 10 s look-back, each event later than the one before.
    eventTime = Math.max(eventTime + 1, System.currentTimeMillis() - 1000);
    shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
        .addEvent(pkg, eventTime, UsageEvents.Event.MOVE_TO_FOREGROUND);
  }

  private void assertNoLockScreen() throws InterruptedException {
    Thread.sleep(700); // a few poll intervals
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  private Intent awaitLockScreen() throws InterruptedException {
    // Polls every 50 ms for up to 100 × 50 ms = 5 s and returns the first started activity.
    for (int i = 0; i < 100; i++) {
      Intent intent = shadowOf(app).getNextStartedActivity();
      if (intent != null) {
        return intent;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no unlock screen started");
  }

  private void awaitPollingEnded(LockService service) throws InterruptedException {
    // threadActive is the service's flag for its polling thread. This waits at most 5 s for it to
    // drop.
    for (int i = 0; i < 100 && service.threadActive; i++) {
      Thread.sleep(50);
    }
    assertFalse(service.threadActive);
    // Unlock screens started while polling wound down are discarded, so later checks start from an
    // empty queue.
    shadowOf(app).clearNextStartedActivities();
  }

  /**
   * Sends a package broadcast as the system does. Robolectric registers manifest receivers
   * without their <data> scheme, so the broadcast names the receiver that the manifest resolves.
   */
  private void deliverPackageBroadcast(String action, String pkg) {
    Intent intent = new Intent(action, Uri.parse("package:" + pkg));
    // The manifest lookup must resolve to PackageUpdateReceiver. The explicit class name then gets
    // past the data scheme that Robolectric leaves out.
    ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
    assertEquals(PackageUpdateReceiver.class.getName(), receiver.activityInfo.name);
    app.sendBroadcast(intent.setClassName(app, receiver.activityInfo.name));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void assertLoadQueued() {
    JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    assertEquals(LoadAppListService.class.getName(),
        scheduler.getPendingJob(6794).getService().getClassName());
    // Cancelling means a second call in the same test checks only a new enqueue.
    scheduler.cancelAll();
  }

  private void install(String pkg, String label) {
    ShadowPackageManager spm = shadowOf(app.getPackageManager());
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    // nonLocalizedLabel is the label the package manager reports as the app's name.
    info.applicationInfo.nonLocalizedLabel = label;
    spm.installPackage(info);
    // A MAIN/LAUNCHER activity is what makes the package count as a launchable app.
    ComponentName main = new ComponentName(pkg, pkg + ".Main");
    spm.addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    spm.addIntentFilterForActivity(main, filter);
  }
}
