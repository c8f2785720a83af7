/*
 * Drives the app's main screen end to end under Robolectric: the grouped app list with its lock
 * toggles, search and long-press menu, the profiles page and its editor, the drawer's settings,
 * the security-email prompt, theme and password changes, the back sequence and a configuration
 * change. Every test seeds the same lock database and fake installed packages in setUp, then
 * starts MainActivity through start(), which idles the main looper so the list loaders have
 * delivered. The private helpers lay out a RecyclerView at a fixed size, find rows by their
 * visible text and read popup menus, dialogs and started intents from Robolectric's shadows.
 */
package com.ralroza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralroza.applock.activity.CreatePattern;
import com.ralroza.applock.activity.CreatePin;
import com.ralroza.applock.activity.MainActivity;
import com.ralroza.applock.activity.ProfileAppSelector;
import com.ralroza.applock.helper.LockDatabase;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.helper.ToastUtils;
import com.ralroza.applock.model.LockInfo;
import com.ralroza.applock.model.Profile;
import com.ralroza.applock.service.LockService;
import com.ralroza.applock.widget.LockPatternView.PatternCell;
import com.ralroza.easypermissions.RalroZaPermissionActivity;
import com.ralroza.firebase.AppUtils;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Main screen: app list, profiles, profile editor and the drawer's settings. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  private static final String WA = "com.whatsapp";
  private static final String ALPHA = "com.example.alpha";
  private static final String BETA = "com.example.beta";
  /**
   * Header texts the app list shows above its two groups; rows() keys header rows by this text,
   * like app rows.
   */
  private static final String SENSITIVE = "Sensitive applications";
  private static final String GENERAL = "General applications";
  /**
   * Set afresh in every setUp from the reset singletons, so no test sees another test's rows or
   * preferences.
   */
  private Application app;
  private LockDatabase db;
  private PreferenceHelper prefs;

  @Before
  public void setUp() {
    // The app's singletons outlive a test's Application: start each test with fresh ones.
    ReflectionHelpers.setStaticField(LockDatabase.class, "instance", null);
    // Without these resets a test would reach the previous test's instances, still bound to that
    // test's Application and its data.
    ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
    ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
    // Loaders run inline; their results arrive when the main looper idles.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // Order matters: the Application must exist before the singletons are rebuilt against it.
    app = RuntimeEnvironment.getApplication();
    db = LockDatabase.getInstance(app);
    prefs = PreferenceHelper.getInstance(app);
    // Alpha starts locked and the other two unlocked; the first test's group toggles depend on
    // this mix.
    db.insertLockInfos(Arrays.asList(info(WA, "WhatsApp", false), info(ALPHA, "Alpha", true),
        info(BETA, "Beta", false)));
    // WA is the only package flagged as a system app, which the long-press menu test relies on to
    // get the shorter menu.
    install(WA, true);
    install(ALPHA, false);
    install(BETA, false);
    // A start with a stored security email goes straight to the main screen; the email test
    // removes this value to see the permission and email prompts instead.
    prefs.putString("security_email", "me@example.com");
    prefs.putBoolean("ask_administrator_permission", false);
  }

  /**
   * Undoes the inline executor set in setUp, so later tests get the default one back.
   */
  @After
  public void tearDown() {
    ShadowPausedAsyncTask.reset();
  }

  // ---- App list ----

  @Test
  public void appListLocksAppsAndGroupsSearchesAndOffersAppActions() throws Exception {
    MainActivity main = start();
    RecyclerView list = list(main, 0);
    // Five rows: each group's header comes first, followed by its apps.
    assertEquals(Arrays.asList(SENSITIVE, "WhatsApp", GENERAL, "Alpha", "Beta"), names(list));
    // Clicking an app row toggles its lock in the database, not just the row's mark.
    row(list, "WhatsApp").performClick();
    row(list, "Beta").performClick();
    assertTrue(locked(WA) && locked(BETA));
    assertEquals(R.drawable.cb_lock_checked, lockIcon(list, "Beta"));
    // Before this click Alpha was locked from setUp and Beta from the click above, so every app
    // under the General header is locked and the header click unlocks them all; the next click,
    // with none locked, locks both again.
    row(list, GENERAL).performClick(); // all its apps locked: all unlocked
    assertTrue(!locked(ALPHA) && !locked(BETA) && locked(WA));
    row(list, GENERAL).performClick();
    assertTrue(locked(ALPHA) && locked(BETA));
    // WA is the Sensitive group's only app and is locked, so its header click unlocks it.
    row(list, SENSITIVE).performClick();
    assertFalse(locked(WA));

    // Search filters by name and highlights the match; closing it restores the list.
    MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
    // Expanding search hides the tabs, so only the app list page is reachable while filtering.
    search.expandActionView();
    assertEquals(View.GONE, main.findViewById(R.id.tab_layout).getVisibility());
    ((SearchView) search.getActionView()).setQuery("ET", false);
    // Matching ignores case and hides the headers: "ET" is found only in "Beta", at characters 1
    // to 3.
    assertEquals(Arrays.asList("Beta"), names(list));
    Spanned name = (Spanned) ((TextView) row(list, "Beta").findViewById(R.id.app_name)).getText();
    TextAppearanceSpan[] spans = name.getSpans(0, name.length(), TextAppearanceSpan.class);
    // Exactly one highlight span, covering "et" in "Beta": start 1, end 3.
    assertEquals("1 1-3",
        spans.length + " " + name.getSpanStart(spans[0]) + "-" + name.getSpanEnd(spans[0]));
    // Collapsing clears the filter, so all five rows, headers included, come back.
    search.collapseActionView();
    assertEquals(5, names(list).size());
    assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());

    // Long press: open, app info, uninstall and store page; a system app has only the first two.
    assertEquals(2, menu(row(list, "WhatsApp")).size());
    // WA is the system app and gets only open and app info; Alpha, a user app, also gets uninstall
    // and the store page.
    List<String> titles = new ArrayList<>();
    for (MenuItem item : menu(row(list, "Alpha"))) titles.add(item.getTitle().toString());
    assertEquals(Arrays.asList("Open app", "App info", "Uninstall", "View on Google Play"), titles);
    // Open needs a launchable activity, so a launcher entry for Alpha is registered before menu
    // item 0 is invoked.
    ComponentName alphaMain = new ComponentName(ALPHA, ALPHA + ".Main");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(alphaMain);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(alphaMain, filter);
    assertEquals(alphaMain, menuAction(row(list, "Alpha"), 0).getComponent());
    // Opening an app through the menu also stores its package name under this key.
    assertEquals(ALPHA, prefs.getString("last_load_package_name"));
    Intent info = menuAction(row(list, "Alpha"), 1);
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
    assertEquals("package:" + ALPHA, info.getDataString());
    assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, menuAction(row(list, "Alpha"), 2).getAction());
    // ACTION_UNINSTALL_PACKAGE requires REQUEST_DELETE_PACKAGES on newer Android versions, so the
    // manifest must declare it.
    assertTrue(declared().contains(Manifest.permission.REQUEST_DELETE_PACKAGES));
    assertEquals("market://details?id=" + ALPHA, menuAction(row(list, "Alpha"), 3).getDataString());
  }

  @Test
  public void searchHighlightsTheMatchInANameThatGrowsWhenUpperCased() {
    // "ß" upper-cases to "SS", so the upper-cased name is one character longer than the original.
    db.insertLockInfo(info("com.example.masse", "Maße Alpha", false));
    install("com.example.masse", false);
    MainActivity main = start();
    MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
    search.expandActionView();
    ((SearchView) search.getActionView()).setQuery("alpha", false);
    Spanned name = (Spanned) ((TextView) row(list(main, 0), "Maße Alpha").findViewById(R.id.app_name)).getText();
    TextAppearanceSpan span = name.getSpans(0, name.length(), TextAppearanceSpan.class)[0];
    // "Alpha" sits at 5 to 10 in "Maße Alpha"; in the upper-cased "MASSE ALPHA" it sits at 6 to
    // 11, so this checks the span is placed by the original name's positions.
    assertEquals("5-10", name.getSpanStart(span) + "-" + name.getSpanEnd(span));
  }

  // ---- Profiles page ----

  @Test
  public void profilesApplyDeleteAndOpenTheEditor() {
    // The profile holds WA and Beta; the unlocked flags inside it don't matter, since applying it
    // is expected to lock exactly its apps.
    db.addProfile(new Profile(0, "Work", new ArrayList<>(Arrays.asList(info(WA, "WhatsApp", false),
        info(BETA, "Beta", false)))));
    MainActivity main = start();
    ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
    // Page 1 of the pager holds the profiles list; list() reaches it through the activity's
    // fragment for that page.
    RecyclerView profiles = list(main, 1);
    // The two built-in entries always come before the saved profiles.
    assertEquals(Arrays.asList("Lock all", "Unlock all", "Work"), names(profiles));
    assertTrue(main.findViewById(R.id.fab).isShown());

    // Applying rewrites the lock table, and the app list reloads it.
    row(profiles, "Work").performClick();
    // Applying needs the dialog's confirmation: WA and Beta become locked and Alpha, locked since
    // setUp, is unlocked.
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertTrue(locked(WA) && locked(BETA) && !locked(ALPHA));
    // The app list page shows the new state without being rebuilt.
    assertEquals(R.drawable.cb_lock_checked, lockIcon(list(main, 0), "Beta"));
    row(profiles, "Lock all").performClick();
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertTrue(locked(ALPHA));
    row(profiles, "Unlock all").performClick();
    // The negative button cancels, leaving Alpha locked from "Lock all".
    clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
    assertTrue(locked(ALPHA));
    row(profiles, "Unlock all").performClick();
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    // loadLockInfo(true, null) returns the locked entries; none remain after "Unlock all".
    assertTrue(db.loadLockInfo(true, null).isEmpty());

    // Edit and the add button open the editor, with and without the profile.
    Intent edit = menuAction(row(profiles, "Work").findViewById(R.id.btn_more), 0);
    // Item 0 of the row's more menu is edit; it passes the whole profile as a parcelable extra.
    assertEquals(ProfileAppSelector.class.getName(), edit.getComponent().getClassName());
    assertEquals("Work", ((Profile) edit.getParcelableExtra("extra_profile")).getName());
    // The floating add button opens the same editor, only without a profile.
    main.findViewById(R.id.fab).performClick();
    Intent add = shadowOf(app).getNextStartedActivity();
    assertEquals(ProfileAppSelector.class.getName(), add.getComponent().getClassName());
    assertFalse(add.hasExtra("extra_profile"));

    // Item 1 is delete, behind a confirmation; no activity starts, so the returned intent is
    // ignored.
    menuAction(row(profiles, "Work").findViewById(R.id.btn_more), 1);
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertTrue(db.loadProfiles(null).isEmpty());
    // The deleted profile leaves the list at once while the built-in entries stay.
    assertEquals(Arrays.asList("Lock all", "Unlock all"), names(profiles));
  }

  @Test
  public void profileMadeInTheEditorShowsOnTheAppListWhenApplied() {
    // A controller is kept so the main screen can be stopped while the editor runs and brought
    // back afterwards, as on a device.
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
    idle();
    MainActivity main = controller.get();
    ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
    main.findViewById(R.id.fab).performClick();
    idle();
    Intent add = shadowOf(app).getNextStartedActivity();
    // Pausing and stopping first lets the restart below go through the main screen's normal return
    // path.
    controller.pause().stop();
    Activity selector = Robolectric.buildActivity(ProfileAppSelector.class, add).setup().get();
    row(selector.findViewById(R.id.recycler_view), "Beta").performClick();
    ((EditText) selector.findViewById(R.id.et_profile_name)).setText("Kids");
    click(selector, R.id.btn_save);
    // On return the profiles page is expected to include the new profile without a new
    // MainActivity.
    controller.restart().resume();
    idle();

    row(list(main, 1), "Kids").performClick();
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    // Only Beta was in "Kids", so applying it locks Beta and unlocks Alpha.
    assertEquals(R.drawable.cb_lock_checked, lockIcon(list(main, 0), "Beta"));
    assertEquals(R.drawable.cb_lock_normal, lockIcon(list(main, 0), "Alpha"));
  }

  // ---- Profile editor ----

  @Test
  public void profileEditorRefusesEmptyNameThenSavesAndUpdates() {
    // Started without a profile extra: a new profile with an empty name.
    Activity selector = Robolectric.buildActivity(ProfileAppSelector.class).setup().get();
    RecyclerView list = selector.findViewById(R.id.recycler_view);
    // Lock marks mean "in this profile", whatever the lock table says (Alpha is locked there).
    assertEquals(R.drawable.cb_lock_normal, lockIcon(list, "Alpha"));
    // Marking WA and Beta puts them in the profile being edited.
    row(list, "WhatsApp").performClick();
    row(list, "Beta").performClick();
    // An empty name blocks saving: an error shows on the name field and the editor stays open.
    click(selector, R.id.btn_save);
    assertEquals(selector.getString(R.string.msg_profile_name_empty),
        ((TextInputLayout) selector.findViewById(R.id.til_profile_name)).getError().toString());
    assertFalse(selector.isFinishing());
    ((EditText) selector.findViewById(R.id.et_profile_name)).setText("  Kids ");
    // The name is trimmed, so "  Kids " is saved as "Kids".
    click(selector, R.id.btn_save);
    assertTrue(selector.isFinishing());
    List<Profile> saved = db.loadProfiles(null);
    assertEquals(1, saved.size());
    assertEquals("Kids", saved.get(0).getName());
    // The profile's packages come back as one space-separated string, in list order: WA, then
    // Beta.
    assertEquals(WA + " " + BETA, saved.get(0).getLockedPackageNames());
    // Saving a profile leaves the lock table alone; Beta stays unlocked until the profile is
    // applied.
    assertFalse(locked(BETA));

    // Passing the saved profile opens the editor on it, with its name and marks filled in.
    Intent edit = new Intent(app, ProfileAppSelector.class).putExtra("extra_profile", saved.get(0));
    selector = Robolectric.buildActivity(ProfileAppSelector.class, edit).setup().get();
    list = selector.findViewById(R.id.recycler_view);
    EditText name = selector.findViewById(R.id.et_profile_name);
    assertEquals("Kids", name.getText().toString());
    // This click removes Beta from the profile, leaving only WA.
    row(list, "Beta").performClick();
    name.setText("School");
    click(selector, R.id.btn_save);
    saved = db.loadProfiles(null);
    // One profile remains, so saving an edited profile updates it rather than adding another.
    assertEquals(1, saved.size());
    assertEquals("School", saved.get(0).getName());
    assertEquals(WA, saved.get(0).getLockedPackageNames());
    // A new main screen lists the renamed profile after the built-in entries.
    assertEquals(Arrays.asList("Lock all", "Unlock all", "School"), names(list(start(), 1)));
  }

  // ---- Drawer switches ----

  @Test
  public void drawerSwitchesStoreTheirSettings() {
    // Fingerprint hardware is present but nothing is enrolled, so the fingerprint row shows while
    // its switch is forced off.
    ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
    fm.setIsHardwareDetected(true);
    MainActivity main = start();
    RecyclerView list = list(main, 0);

    // Activate locker: stored, service stopped/started, lock icons redrawn.
    assertTrue(checked(main, R.id.nav_activate_locker_widget));
    // Turning the locker off stores the state, stops LockService and redraws locked apps with the
    // disabled mark; turning it on reverses all three.
    click(main, R.id.nav_activate_locker);
    assertFalse(prefs.getBoolean("app_lock_state", true));
    assertFalse(checked(main, R.id.nav_activate_locker_widget));
    assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent()
        .getClassName());
    assertEquals(R.drawable.cb_lock_checked_disabled, lockIcon(list, "Alpha"));
    click(main, R.id.nav_activate_locker);
    assertTrue(prefs.getBoolean("app_lock_state", true));
    assertEquals(LockService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
    assertEquals(R.drawable.cb_lock_checked, lockIcon(list, "Alpha"));

    // Vibrate is on by default; one click stores false.
    click(main, R.id.nav_vibrate);
    assertFalse(prefs.getBoolean("lock_vibrate", true));
    assertFalse(checked(main, R.id.nav_vibrate_widget));
    // The path-line row is visible here because the stored credential is not a PIN; the theme test
    // expects it hidden once a PIN is used.
    assertEquals(View.VISIBLE, main.findViewById(R.id.nav_show_path_line).getVisibility());
    click(main, R.id.nav_show_path_line);
    assertFalse(prefs.getBoolean("lock_show_path", true));
    assertFalse(checked(main, R.id.nav_show_path_line_widget));

    // Fingerprint: shown with the hardware, forced off while none is enrolled; security settings
    // to enroll, then on; off again.
    assertEquals(View.VISIBLE, main.findViewById(R.id.nav_fingerprint).getVisibility());
    // With no fingerprint enrolled the stored value is false even though the default passed here
    // is true.
    assertFalse(prefs.getBoolean("lock_fingerprint", true));
    assertFalse(checked(main, R.id.nav_fingerprint_widget));
    // Clicking with nothing enrolled starts the security settings screen for a result instead of
    // turning the switch on.
    click(main, R.id.nav_fingerprint);
    Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.getAction());
    // One fingerprint is enrolled before the result arrives.
    fm.setDefaultFingerprints(1);
    // The result is cancelled, yet the switch turns on: enrollment is checked again on return,
    // whatever the result code.
    shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
    assertTrue(prefs.getBoolean("lock_fingerprint", true));
    assertTrue(checked(main, R.id.nav_fingerprint_widget));
    click(main, R.id.nav_fingerprint);
    // A second click turns it off again, with nothing more to enroll.
    assertFalse(prefs.getBoolean("lock_fingerprint", true));

    // Administrator: requested through the system screen, removed after a warning.
    DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    // The confirmation dialog leads to the system request to become device administrator.
    click(main, R.id.nav_administrator);
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
    // The admin component comes from the request itself, so the test activates the same component
    // the app asked for.
    ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
    // The admin must be active before the result is delivered, since the switch takes its state
    // from the policy manager.
    shadowOf(dpm).setActiveAdmin(admin);
    shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
    assertTrue(checked(main, R.id.nav_administrator_widget));
    // Removing also passes through a warning dialog; confirming deactivates the admin and clears
    // the switch.
    click(main, R.id.nav_administrator);
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertFalse(dpm.isAdminActive(admin));
    assertFalse(checked(main, R.id.nav_administrator_widget));
  }

  // ---- Security email ----

  @Test
  public void securityEmailAskedAfterPermissionsKeptOnlyWhenValidAndReopened() throws Exception {
    // With no stored email, starting the main screen first launches the permission screen.
    prefs.remove("security_email");
    MainActivity main = start();
    Intent ask = shadowOf(app).getNextStartedActivity();
    assertEquals(RalroZaPermissionActivity.class.getName(), ask.getComponent().getClassName());
    String[] asked = ask.getStringArrayExtra("permissions");
    // Each asked permission is declared, or a device refuses it without asking.
    assertTrue(declared().containsAll(Arrays.asList(asked)));
    // The permission activity is built from the intent the main screen started, so it asks for
    // exactly the permissions listed there.
    RalroZaPermissionActivity permissions =
        Robolectric.buildActivity(RalroZaPermissionActivity.class, ask).setup().get();
    assertEquals(Arrays.asList(asked),
        Arrays.asList(shadowOf(permissions).getLastRequestedPermission().requestedPermissions));
    // Every permission is denied, which is what leads to the settings offer below.
    int[] denied = new int[asked.length];
    Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
    // The result is fed back with the activity's own request code, taken from the last request.
    permissions.onRequestPermissionsResult(
        shadowOf(permissions).getLastRequestedPermission().requestCode, asked, denied);
    // Denied: the app settings are offered; closing reports the denial and the email is asked.
    assertEquals(main.getString(R.string.settings), ((AlertDialog) latestDialog())
        .getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
    assertTrue(permissions.isFinishing());

    // After the permission screen closes, the main screen shows the email dialog.
    AlertDialog email = latestDialog();
    assertTrue(email.isShowing());
    EditText field = email.findViewById(R.id.et_security_email);
    // An invalid address keeps the dialog open with an error on its field, and nothing is stored.
    field.setText("not an email");
    email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals(main.getString(R.string.msg_email_is_incorrect),
        ((TextInputLayout) email.findViewById(R.id.til_security_email)).getError().toString());
    assertTrue(email.isShowing());
    assertEquals("", prefs.getString("security_email"));
    field.setText("me@example.com");
    email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // The dialog is dismissed through the main looper, so it must idle before isShowing turns
    // false.
    idle();
    assertFalse(email.isShowing());
    assertEquals("me@example.com", prefs.getString("security_email"));

    // The drawer item shows the same dialog again, with the stored address still in its field.
    click(main, R.id.nav_security_email);
    assertTrue(email.isShowing());
    assertEquals("me@example.com", field.getText().toString());
  }

  // ---- Theme and password ----

  @Test
  public void themeChoiceCreatesTheCredentialAndChangePasswordOpensTheCurrentKind() {
    // A stored four-cell gesture makes pattern the current theme, so the chooser opens with
    // pattern checked.
    LockHelper.saveGesture(app, Arrays.asList(PatternCell.of(0, 0), PatternCell.of(0, 1),
        PatternCell.of(0, 2), PatternCell.of(1, 2)));
    MainActivity main = start();
    click(main, R.id.nav_theme);
    Dialog chooser = latestDialog();
    assertTrue(((RadioButton) chooser.findViewById(R.id.rb_theme_pattern)).isChecked());
    // Choosing the other theme closes the chooser and starts PIN creation for a result.
    chooser.findViewById(R.id.rb_theme_passcode).performClick();
    assertFalse(chooser.isShowing());
    IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(CreatePin.class.getName(), create.intent.getComponent().getClassName());
    // Theme creation uses request code 16 and change password uses 15; the results are told apart
    // by these codes.
    assertEquals(16, create.requestCode);
    // Only an OK result switches to PIN: use_pin is set, the gesture is removed and the path-line
    // row hides.
    shadowOf(main).receiveResult(create.intent, Activity.RESULT_OK, null);
    assertTrue(prefs.getBoolean("use_pin"));
    assertFalse(LockHelper.hasGesture(main));
    assertEquals(View.GONE, main.findViewById(R.id.nav_show_path_line).getVisibility());
    assertEquals(main.getString(R.string.msg_theme_changed), ShadowToast.getTextOfLatestToast());

    // Change password opens the editor for the current kind, here a PIN.
    click(main, R.id.nav_change_password);
    IntentForResult change = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(CreatePin.class.getName(), change.intent.getComponent().getClassName());
    assertEquals(15, change.requestCode);
    shadowOf(main).receiveResult(change.intent, Activity.RESULT_OK, null);
    assertEquals(main.getString(R.string.msg_password_changed), ShadowToast.getTextOfLatestToast());

    // A cancelled creation changes nothing.
    click(main, R.id.nav_theme);
    // Tapping the pattern image also chooses that theme; the cancelled result keeps the PIN.
    latestDialog().findViewById(R.id.iv_theme_pattern).performClick();
    create = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(CreatePattern.class.getName(), create.intent.getComponent().getClassName());
    shadowOf(main).receiveResult(create.intent, Activity.RESULT_CANCELED, null);
    assertTrue(prefs.getBoolean("use_pin"));
  }

  // ---- Rate, more apps, privacy policy, remove ads ----

  @Test
  public void rateMoreAppsPolicyAndRemoveAdsStartTheirIntents() {
    MainActivity main = start();
    // Rating opens the store page for this app's own package and stops the rate prompt from
    // showing again.
    click(main, R.id.nav_rate_app);
    assertEquals("market://details?id=" + app.getPackageName(),
        shadowOf(app).getNextStartedActivity().getDataString());
    assertFalse(prefs.getBoolean("show_rate", true));
    click(main, R.id.nav_more_app);
    // More apps opens the store's developer page; only the scheme and path are fixed here.
    assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://dev?id="));
    click(main, R.id.nav_privacy_policy);
    Intent policy = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, policy.getAction());
    assertEquals("https://privacy-policy.example/", policy.getDataString());

    assertEquals(View.VISIBLE, main.findViewById(R.id.nav_remove_ads).getVisibility());
    // The click alone doesn't mark pro as bought, so the remove-ads row and the banner stay
    // visible.
    click(main, R.id.nav_remove_ads);
    idle();
    assertFalse(AppUtils.isProVersionPurchased(main));
    assertEquals(View.VISIBLE, main.findViewById(R.id.nav_remove_ads).getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.banner_ads).getVisibility());
  }

  // ---- Back ----

  @Test
  public void backClosesDrawerThenAsksForRatingThenMoreAppsThenExits() {
    MainActivity main = start();
    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    // The drawer is opened without animation, so it is fully open before back is pressed.
    drawer.openDrawer(GravityCompat.START, false);
    main.onBackPressed();
    // Closing is animated; one second of looper time lets the slide run before its end is settled
    // below.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    drawer.computeScroll(); // the slide settles on drawing, which Robolectric does not do
    idle();
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertNull(latestDialog());

    // With the drawer closed and no rating given, back shows the rate dialog instead of finishing.
    main.onBackPressed();
    AlertDialog rating = latestDialog();
    assertEquals(main.getString(R.string.rate_message),
        ((TextView) rating.findViewById(android.R.id.message)).getText().toString());
    assertFalse(main.isFinishing());
    // Its positive button clears show_rate, so the next back press finishes the activity.
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertFalse(prefs.getBoolean("show_rate", true));
    main.onBackPressed();
    assertTrue(main.isFinishing());

    // Rated: the more-apps dialog comes on its count, unless pro was bought.
    main = start();
    // Now rated, a fresh start's back press shows the more-apps dialog, which has a yes button,
    // and the activity stays.
    main.onBackPressed();
    idle();
    assertTrue(latestDialog().isShowing());
    assertNotNull(latestDialog().findViewById(R.id.btn_yes));
    assertFalse(main.isFinishing());
    main = start();
    AppUtils.setProVersionPurchased(main, true);
    // Clears the dialog record, so a null below means this back press opened no dialog at all.
    ShadowDialog.reset();
    main.onBackPressed();
    assertNull(latestDialog());
    assertTrue(main.isFinishing());
  }

  // ---- Configuration change ----

  @Test
  public void configurationChangeReloadsAppListAndRestarts() throws Exception {
    // The controller is kept so a configuration change can be delivered to the running activity.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    // A copy of the current configuration, with only the orientation changed, is what triggers the
    // reload.
    Configuration config = new Configuration(main.getResources().getConfiguration());
    config.orientation = Configuration.ORIENTATION_LANDSCAPE; // from portrait
    // The change shows a progress dialog while the app list is reloaded.
    controller.configurationChange(config);
    Dialog progress = latestDialog();
    assertTrue(progress instanceof ProgressDialog && progress.isShowing());
    // Once Launcher.runPendingJobs has run, the progress dialog is gone, the activity finishes and
    // a new MainActivity is started.
    Launcher.runPendingJobs(app);
    assertFalse(progress.isShowing());
    assertTrue(main.isFinishing());
    assertEquals(MainActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // This flag is set after the reload.
    assertTrue(prefs.getBoolean("lock_is_init_db"));
  }

  // ---- helpers ----

  private MainActivity start() {
    // Idling after setup delivers the loaders' results, which run inline but arrive through the
    // main looper.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    idle();
    return main;
  }

  private List<String> declared() throws PackageManager.NameNotFoundException {
    // The app's own manifest permissions, read through the package manager.
    return Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
        PackageManager.GET_PERMISSIONS).requestedPermissions);
  }

  /**
   * Runs every task due on the main looper; most UI steps here need it before their effects can be
   * read.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * A LockInfo holding only the fields these tests read: package, app name and lock state.
   */
  private static LockInfo info(String pkg, String name, boolean locked) {
    LockInfo info = new LockInfo(pkg);
    info.setAppName(name);
    info.setLocked(locked);
    return info;
  }

  /**
   * Registers a fake installed package; the system flag decides whether the app gets the shorter
   * long-press menu.
   */
  private void install(String pkg, boolean system) {
    PackageInfo packageInfo = new PackageInfo();
    packageInfo.packageName = pkg;
    packageInfo.applicationInfo = new ApplicationInfo();
    packageInfo.applicationInfo.packageName = pkg;
    packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
    shadowOf(app.getPackageManager()).installPackage(packageInfo);
  }

  /**
   * Reads the lock state back from the database rather than from the rows on screen.
   */
  private boolean locked(String pkg) {
    return db.getLockInfo(pkg).isLocked();
  }

  /**
   * The cast is unchecked: callers pick the dialog type, and the result is null when no dialog was
   * shown since the last reset.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Dialog> T latestDialog() {
    return (T) ShadowDialog.getLatestDialog();
  }

  /**
   * Idles after the click, since dialog handlers can post work to the main looper.
   */
  private static void clickDialogButton(int which) {
    ((AlertDialog) latestDialog()).getButton(which).performClick();
    idle();
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  private static boolean checked(Activity activity, int id) {
    return ((SwitchCompat) activity.findViewById(id)).isChecked();
  }

  /**
   * Page 0 is the app list and page 1 the profiles; both fragments show a view with this id.
   */
  private static RecyclerView list(MainActivity main, int page) {
    return main.getFragment(page).getView().findViewById(R.id.recycler_view);
  }

  /** The rows on screen, each with its app, header or profile name. */
  private static Map<String, View> rows(RecyclerView list) {
    // Idling first delivers pending adapter updates before the rows are read.
    idle();
    // Robolectric doesn't lay out views by itself; measuring and laying out at 480 by 2000 pixels
    // makes the RecyclerView bind its visible rows.
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 2000);
    // Insertion order keeps the on-screen order; a second row with the same text replaces the
    // first row's view but keeps its position.
    Map<String, View> rows = new LinkedHashMap<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      // App rows, group headers and profile rows each carry their name in one of these three
      // views.
      for (int id : new int[] {R.id.app_name, R.id.tv_category, R.id.tv_profile_name}) {
        if (row.findViewById(id) != null) {
          rows.put(((TextView) row.findViewById(id)).getText().toString(), row);
        }
      }
    }
    return rows;
  }

  private static List<String> names(RecyclerView list) {
    return new ArrayList<>(rows(list).keySet());
  }

  private static View row(RecyclerView list, String name) {
    // Fails with the missing name as the message, so a wrong name is easy to spot.
    View row = rows(list).get(name);
    assertNotNull(name, row);
    return row;
  }

  /** The lock mark of an app's row: the drawable resource it was made from. */
  private static int lockIcon(RecyclerView list, String name) {
    // The mark is compared by the resource it was built from, not by drawable equality.
    ImageView icon = row(list, name).findViewById(R.id.lock_icon);
    return shadowOf(icon.getDrawable()).getCreatedFromResId();
  }

  /** Long-presses (or else clicks) the view and returns the items of the popup menu it opens. */
  private static List<MenuItemImpl> menu(View anchor) {
    // Rows open their menu on long press; a view without a long-press handler returns false and is
    // clicked instead, as for a profile's more button.
    if (!anchor.performLongClick()) anchor.performClick();
    idle();
    // The popup's content is walked through first children until its ListView, whose items are the
    // menu entries.
    View view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    while (!(view instanceof ListView)) view = ((ViewGroup) view).getChildAt(0);
    List<MenuItemImpl> items = new ArrayList<>();
    for (int i = 0; i < ((ListView) view).getCount(); i++) {
      items.add((MenuItemImpl) ((ListView) view).getItemAtPosition(i));
    }
    return items;
  }

  /**
   * Invokes one menu entry and returns the next activity it started, or null if it started none.
   */
  private Intent menuAction(View anchor, int index) {
    menu(anchor).get(index).invoke();
    idle();
    return shadowOf(app).getNextStartedActivity();
  }
}
