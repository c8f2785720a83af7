/*
 * Exercises the thief-picture list, the single-picture viewer and the launcher-icon chooser under
 * Robolectric. Pictures are three-byte files written into files/thief; each name holds a
 * millisecond timestamp before the first "_" and a package name after it. The screens list, date,
 * share and delete these files. A share is read back as a chooser that wraps ACTION_SEND, with a
 * content URI under the app's provider authority as its stream. Camera permission results and
 * dialog buttons are driven directly, so the stored "take_thief" flag can be checked against the
 * granted state.
 */
package com.ralroza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroza.applock.activity.FakeIconActivity;
import com.ralroza.applock.activity.TakeThiefActivity;
import com.ralroza.applock.activity.ThiefPictureActivity;
import com.ralroza.applock.helper.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The thief pictures screens and the launcher icon screen. */
@RunWith(RobolectricTestRunner.class)
public class ThiefAndIconTest {
  /**
   * The three names differ in their timestamp prefix, so a newest-first listing is NEW, MID, OLD;
   * MID also carries a different package.
   */
  private static final String OLD = "1600000000000_com.ralroza.applock.jpg";
  private static final String MID = "1650000000000_com.android.settings.jpg";
  private static final String NEW = "1700000000000_com.ralroza.applock.jpg";

  private Application app;
  private File thiefDir;
  /**
   * Default shared preferences: the store where the "take_thief", "take_thief_wrong_times" and
   * "theme_bg" values are checked.
   */
  private SharedPreferences prefs;

  @Before
  public void setUp() {
    // Clears the preference singleton so it is rebuilt for this test's application.
    ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
    // FileProvider keeps each authority's roots for the process; every test has a new files dir.
    ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    // PictureLoadTask lists the folder at once; its result still arrives through the main looper.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    app = RuntimeEnvironment.getApplication();
    // The folder that picture() writes into and that the screens are expected to read.
    thiefDir = new File(app.getFilesDir(), "thief");
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
  }

  private File picture(String name) throws Exception {
    // mkdirs creates the folder on first use; the three bytes are the SIZE that the share query
    // later reports.
    thiefDir.mkdirs();
    File file = new File(thiefDir, name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[] {1, 2, 3});
    }
    return file;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private TakeThiefActivity startThief() {
    TakeThiefActivity activity = Robolectric.buildActivity(TakeThiefActivity.class).setup().get();
    // Idling delivers the load task's result, queued on the main looper, before any assertion.
    idle();
    return activity;
  }

  private static List<String> listed(TakeThiefActivity activity) {
    List<String> names = new ArrayList<>();
    // Reads from the adapter up to getItemCount, so the order is the order shown on screen.
    for (int i = 0; i < activity.adapter.getItemCount(); i++) {
      names.add(activity.adapter.getList().get(i));
    }
    return names;
  }

  /** Clicks the item of the support PopupMenu that the screen showed last. */
  private static void clickPopupItem(int itemId) {
    // WindowManagerGlobal's mViews holds every window root in the order added; the newest popup is
    // the last entry.
    List<View> roots = ReflectionHelpers.getField(
        ReflectionHelpers.callStaticMethod(
            ReflectionHelpers.loadClass(ThiefAndIconTest.class.getClassLoader(),
                "android.view.WindowManagerGlobal"), "getInstance"), "mViews");
    ListView list = findList(roots.get(roots.size() - 1));
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // The popup's adapter items are MenuItem objects, matched by id and clicked by position
      // without a row view.
      if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
        list.performItemClick(null, i, i);
        idle();
        return;
      }
    }
    // An id missing from the last popup fails the test rather than passing silently.
    throw new AssertionError("no menu item " + itemId);
  }

  /**
   * Searches depth first and returns the first ListView found, or null when the tree holds none.
   */
  private static ListView findList(View view) {
    if (view instanceof ListView) {
      return (ListView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ListView list = findList(((ViewGroup) view).getChildAt(i));
        if (list != null) {
          return list;
        }
      }
    }
    return null;
  }

  private static Intent sharedIntent(Activity activity) {
    // Takes the next started activity, which must be a chooser whose EXTRA_INTENT is the
    // ACTION_SEND carrying the stream.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    return send;
  }

  @Test
  public void thiefPictures_listNewestFirst_openShareDeleteAndEmptyText() throws Exception {
    // The files are written out of order, so the listed order must come from the name prefixes,
    // not from creation order.
    picture(OLD);
    picture(NEW);
    picture(MID);
    TakeThiefActivity activity = startThief();
    assertEquals(Arrays.asList(NEW, MID, OLD), listed(activity));
    assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
    assertEquals(View.GONE, activity.emptyView.getVisibility());
    assertEquals(View.GONE, activity.progressBar.getVisibility());

    // A click opens the picture (the interstitial never fills, so it opens at once).
    RecyclerView.ViewHolder first = activity.recyclerView.findViewHolderForAdapterPosition(0);
    first.itemView.performClick();
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(ThiefPictureActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals(NEW, opened.getStringExtra("extra_file_name"));

    // The row's menu shares the file through WtfFileProvider.
    first.itemView.findViewById(R.id.ib_picture_menu).performClick();
    clickPopupItem(R.id.action_share);
    Uri uri = sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM);
    // The URI path is the "thief" root followed by the file name.
    assertEquals("content://com.ralroza.applock.provider/thief/" + NEW, uri.toString());
    // A provider query for the URI must report the file's size of 3 bytes.
    try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
    }

    // Delete one, then (long click) delete all: the files go and the empty text shows.
    first.itemView.findViewById(R.id.ib_picture_menu).performClick();
    clickPopupItem(R.id.action_delete);
    assertFalse(new File(thiefDir, NEW).exists());
    assertEquals(Arrays.asList(MID, OLD), listed(activity));
    // A long click opens the menu that offers delete all.
    activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
    clickPopupItem(R.id.action_delete_all);
    assertEquals(0, thiefDir.list().length);
    assertTrue(activity.adapter.isEmpty());
    assertEquals(View.GONE, activity.recyclerView.getVisibility());
    assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    assertEquals(View.GONE, activity.nativeAdsContainer.getVisibility());
  }

  @Test
  public void thiefPictures_emptyFolderShowsEmptyText() {
    TakeThiefActivity activity = startThief();
    assertTrue(activity.adapter.isEmpty());
    assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    assertEquals(View.GONE, activity.recyclerView.getVisibility());
    assertEquals(View.GONE, activity.nativeAdsContainer.getVisibility());
  }

  @Test
  public void thiefSwitch_storesFlagOnlyWhenCameraGranted() {
    // Even with the camera granted, a click asks for the permission, and the flag stays false
    // until the granted result arrives.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    TakeThiefActivity activity = startThief();
    assertFalse(activity.takeThiefSwitch.isChecked());
    activity.takeThiefSwitch.performClick();
    assertFalse(prefs.getBoolean("take_thief", false));
    assertEquals(Manifest.permission.CAMERA,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
    assertTrue(prefs.getBoolean("take_thief", false));
    // A second click turns the switch off and stores false.
    activity.takeThiefSwitch.performClick();
    assertFalse(prefs.getBoolean("take_thief", true));
  }

  @Test
  public void thiefSwitch_denialOffersSettingsAndTurnsOff() {
    // No permission is granted here, so a denied result shows a dialog; its negative button leaves
    // the switch off.
    TakeThiefActivity activity = startThief();
    activity.takeThiefSwitch.performClick();
    int code = shadowOf(activity).getLastRequestedPermission().requestCode;
    activity.onRequestPermissionsResult(code, new String[] {Manifest.permission.CAMERA},
        new int[] {PackageManager.PERMISSION_DENIED});
    idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertFalse(activity.takeThiefSwitch.isChecked());
    assertFalse(prefs.getBoolean("take_thief", true));

    // OK opens the app's settings; the flag then follows the permission found on return.
    activity.takeThiefSwitch.performClick();
    activity.onRequestPermissionsResult(code, new String[] {Manifest.permission.CAMERA},
        new int[] {PackageManager.PERMISSION_DENIED});
    idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
        .performClick();
    idle();
    // The positive button opens this package's details settings for a result.
    Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:" + app.getPackageName(), settings.getDataString());
    // The flag follows the permission found on return, not the result code: the first return keeps
    // it false, and the same return after a grant sets it true.
    shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
    assertFalse(activity.takeThiefSwitch.isChecked());
    assertFalse(prefs.getBoolean("take_thief", true));
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
    assertTrue(prefs.getBoolean("take_thief", false));
  }

  @Test
  public void thiefSwitch_revokedPermissionClearsStoredFlag() {
    // A stored true without the camera permission must be cleared at start; commit writes it at
    // once, before the screen reads it.
    prefs.edit().putBoolean("take_thief", true).commit();
    TakeThiefActivity activity = startThief();
    assertFalse(activity.takeThiefSwitch.isChecked());
    assertFalse(prefs.getBoolean("take_thief", true));
  }

  @Test
  public void thiefSettings_storesWrongTimesOneBased() {
    TakeThiefActivity activity = startThief();
    shadowOf(activity).clickMenuItem(R.id.action_settings);
    idle();
    ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    // Position 2 is checked at first; the stored count is position plus one, so item 0 stores 1.
    assertEquals(2, list.getCheckedItemPosition());
    list.performItemClick(null, 0, 0);
    idle();
    assertEquals(1, prefs.getInt("take_thief_wrong_times", 0));
  }

  @Test
  public void thiefPicture_showsAppDateTogglesBarsSharesAndDeletes() throws Exception {
    File file = picture(NEW);
    Intent intent = new Intent(app, ThiefPictureActivity.class).putExtra("extra_file_name", NEW);
    ActivityController<ThiefPictureActivity> controller =
        Robolectric.buildActivity(ThiefPictureActivity.class, intent).setup();
    ThiefPictureActivity activity = controller.get();
    idle();
    String label = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
    // The app's label is appended after the description text and a space.
    assertEquals(app.getString(R.string.thief_picture_desc) + " " + label,
        ((TextView) activity.findViewById(R.id.tv_thief_picture_desc)).getText().toString());
    // The date comes from the file name's prefix, formatted with DateFormat.getInstance.
    assertEquals(DateFormat.getInstance().format(1700000000000L),
        ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());

    View picture = activity.findViewById(R.id.thief_picture);
    tap(picture);
    assertEquals(View.GONE, activity.findViewById(R.id.app_bar).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.group_bottom).getVisibility());
    tap(picture);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.app_bar).getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.group_bottom).getVisibility());

    shadowOf(activity).clickMenuItem(R.id.action_share);
    assertEquals(Uri.parse("content://com.ralroza.applock.provider/thief/" + NEW),
        sharedIntent(activity).getParcelableExtra(Intent.EXTRA_STREAM));
    // Delete removes the file and finishes the viewer.
    shadowOf(activity).clickMenuItem(R.id.action_delete);
    assertFalse(file.exists());
    assertTrue(activity.isFinishing());
  }

  private static void tap(View view) {
    // DOWN and UP at (5, 5), 10 ms apart, then idle past the double-tap timeout plus 50 ms, so the
    // tap counts as a single tap instead of waiting for a second one.
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
    shadowOf(Looper.getMainLooper())
        .idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
  }

  @Test
  public void thiefPicture_dateFromTimestampOrFileAndClosesWithoutExtra() throws Exception {
    // A package name holding "_" still gives the timestamp before the first "_".
    String underscored = "1650000000000_com.some_app.jpg";
    picture(underscored);
    ThiefPictureActivity activity = Robolectric.buildActivity(ThiefPictureActivity.class,
        new Intent(app, ThiefPictureActivity.class).putExtra("extra_file_name", underscored))
        .setup().get();
    assertEquals(DateFormat.getInstance().format(1650000000000L),
        ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());

    // A name without "_" has no timestamp, so the date must come from the file's last-modified
    // time.
    File noTimestamp = picture("com.ralroza.applock.jpg");
    noTimestamp.setLastModified(1500000000000L);
    activity = Robolectric.buildActivity(ThiefPictureActivity.class,
        new Intent(app, ThiefPictureActivity.class).putExtra("extra_file_name", noTimestamp.getName()))
        .setup().get();
    assertEquals(DateFormat.getInstance().format(noTimestamp.lastModified()),
        ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());

    // With no file-name extra, the viewer finishes during create.
    assertTrue(Robolectric.buildActivity(ThiefPictureActivity.class).create().get().isFinishing());
  }

  @Test
  public void fakeIcon_switchEnablesExactlyTheChosenLauncherEntry() {
    ActivityController<FakeIconActivity> controller =
        Robolectric.buildActivity(FakeIconActivity.class).setup();
    FakeIconActivity activity = controller.get();
    assertTrue(activity.defaultButton.isChecked());
    assertFalse(activity.calculatorButton.isChecked());
    assertFalse(activity.compassButton.isChecked());

    activity.calculatorButton.performClick();
    idle();
    assertLauncherEnabled("SplashCalculator");
    assertFalse(activity.defaultButton.isChecked());
    // "theme_bg" is expected to hold the chosen button's view id.
    assertEquals(R.id.sc_icon_calculator, prefs.getInt("theme_bg", 0));
    assertFalse(ShadowDialog.getLatestDialog().isShowing()); // shown while switching, then gone

    activity.compassButton.performClick();
    idle();
    assertLauncherEnabled("SplashCompass");
    assertFalse(activity.calculatorButton.isChecked());
    // The first screen is destroyed, and a new instance must show the saved compass choice as
    // checked.
    controller.pause().stop().destroy();

    FakeIconActivity again = Robolectric.buildActivity(FakeIconActivity.class).setup().get();
    assertTrue(again.compassButton.isChecked());
    assertFalse(again.defaultButton.isChecked());
    again.defaultButton.performClick();
    idle();
    assertLauncherEnabled("Splash");
  }

  private void assertLauncherEnabled(String chosen) {
    // Exactly one entry must be explicitly enabled and the other two explicitly disabled, not left
    // in the default state; for "SplashCompass", both Splash and SplashCalculator must be
    // DISABLED.
    PackageManager pm = app.getPackageManager();
    for (String entry : new String[] {"Splash", "SplashCalculator", "SplashCompass"}) {
      int state = pm.getComponentEnabledSetting(
          new ComponentName(app, "com.ralroza.applock.activity." + entry));
      assertEquals(entry, entry.equals(chosen)
          ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
          : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state);
    }
  }
}
