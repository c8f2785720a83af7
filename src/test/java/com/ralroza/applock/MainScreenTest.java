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
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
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
import com.ralroza.applock.widget.LockInfoAdapter;
import com.ralroza.applock.widget.ProfileAdapter;
import com.ralroza.easypermissions.RalroZaPermissionActivity;
import com.ralroza.firebase.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Main screen: app list, profiles, profile editor and the drawer's settings (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  private static final String WA = "com.whatsapp";
  private static final String ALPHA = "com.example.alpha";
  private static final String BETA = "com.example.beta";
  private Application app;
  private LockDatabase db;
  private PreferenceHelper prefs;

  @Before
  public void setUp() {
    // The app's singletons outlive a test's Application: start each test with fresh ones.
    ReflectionHelpers.setStaticField(LockDatabase.class, "instance", null);
    ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
    ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
    // Loaders run inline; their results arrive when the main looper idles.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    app = RuntimeEnvironment.getApplication();
    db = LockDatabase.getInstance(app);
    prefs = PreferenceHelper.getInstance(app);
    db.insertLockInfos(Arrays.asList(info(WA, "WhatsApp", false), info(ALPHA, "Alpha", true),
        info(BETA, "Beta", false)));
    install(WA, true);
    install(ALPHA, false);
    install(BETA, false);
    prefs.putString("security_email", "me@example.com");
    prefs.putBoolean("ask_administrator_permission", false);
  }

  @After
  public void tearDown() {
    ShadowPausedAsyncTask.reset();
  }

  // ---- 1. App list ----

  @Test
  public void appListLocksAppsAndGroupsSearchesAndOffersAppActions() {
    MainActivity main = start();
    RecyclerView list = list(main, 0);
    LockInfoAdapter adapter = (LockInfoAdapter) list.getAdapter();
    assertEquals(Arrays.asList("", "WhatsApp", "", "Alpha", "Beta"), names(adapter));
    assertTrue(adapter.getItem(0).isSensitiveCategory());
    assertTrue(adapter.getItem(2).isGeneralCategory());

    row(list, "WhatsApp").performClick();
    assertTrue(db.getLockInfo(WA).isLocked());
    row(list, "Beta").performClick();
    assertTrue(db.getLockInfo(BETA).isLocked());
    assertEquals(R.drawable.cb_lock_checked, lockIcon(list, "Beta"));
    // General header: all locked -> all unlocked; again -> all locked.
    clickHeader(list, 2);
    assertFalse(db.getLockInfo(ALPHA).isLocked());
    assertFalse(db.getLockInfo(BETA).isLocked());
    assertTrue(db.getLockInfo(WA).isLocked());
    clickHeader(list, 2);
    assertTrue(db.getLockInfo(ALPHA).isLocked() && db.getLockInfo(BETA).isLocked());
    clickHeader(list, 0);
    assertFalse(db.getLockInfo(WA).isLocked());

    // Search filters by name and highlights the match; closing it restores the list.
    MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
    search.expandActionView();
    idle();
    assertEquals(View.GONE, main.findViewById(R.id.tab_layout).getVisibility());
    ((SearchView) search.getActionView()).setQuery("ET", false);
    assertEquals(Arrays.asList("Beta"), names(adapter));
    Spanned name = (Spanned) ((TextView) row(list, "Beta").findViewById(R.id.app_name)).getText();
    TextAppearanceSpan[] spans = name.getSpans(0, name.length(), TextAppearanceSpan.class);
    assertEquals(1, spans.length);
    assertEquals(1, name.getSpanStart(spans[0]));
    assertEquals(3, name.getSpanEnd(spans[0]));
    search.collapseActionView();
    idle();
    assertEquals(5, adapter.getItemCount());
    assertEquals(View.VISIBLE, main.findViewById(R.id.tab_layout).getVisibility());

    // Long press: open, app info, uninstall and store page; a system app has only the first two.
    assertEquals(Arrays.asList("Open app", "App info"), popupTitles(list, "WhatsApp", main));
    assertEquals(Arrays.asList("Open app", "App info", "Uninstall", "View on Google Play"),
        popupTitles(list, "Alpha", main));
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    ComponentName alphaMain = new ComponentName(ALPHA, ALPHA + ".Main");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(alphaMain);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(alphaMain, filter);
    assertEquals(alphaMain, popupAction(list, "Alpha", main, 0).getComponent());
    assertEquals(ALPHA, prefs.getString("last_load_package_name"));
    Intent info = popupAction(list, "Alpha", main, 1);
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
    assertEquals("package:" + ALPHA, info.getDataString());
    assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, popupAction(list, "Alpha", main, 2).getAction());
    assertEquals("market://details?id=" + ALPHA, popupAction(list, "Alpha", main, 3).getDataString());
  }

  // ---- 2. Profiles page ----

  @Test
  public void profilesApplyDeleteAndOpenTheEditor() {
    db.addProfile(new Profile(0, "Work", new ArrayList<>(Arrays.asList(info(WA, "WhatsApp", false),
        info(BETA, "Beta", false)))));
    MainActivity main = start();
    ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
    idle();
    RecyclerView profiles = list(main, 1);
    assertEquals(Arrays.asList("Lock all", "Unlock all", "Work"), profileNames(profiles));
    assertTrue(main.findViewById(R.id.fab).isShown());

    profileRow(profiles, "Work").performClick();
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertTrue(db.getLockInfo(WA).isLocked() && db.getLockInfo(BETA).isLocked());
    assertFalse(db.getLockInfo(ALPHA).isLocked());
    LockInfoAdapter apps = (LockInfoAdapter) list(main, 0).getAdapter();
    assertTrue(apps.getItem(apps.indexOf(new LockInfo(BETA))).isLocked());
    profileRow(profiles, "Lock all").performClick();
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertTrue(db.getLockInfo(ALPHA).isLocked());
    profileRow(profiles, "Unlock all").performClick();
    clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
    assertTrue(db.getLockInfo(ALPHA).isLocked());
    profileRow(profiles, "Unlock all").performClick();
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertTrue(db.loadLockInfo(true, null).isEmpty());

    // Edit and the add button open the editor, with and without the profile.
    profileMenu(profiles, "Work", main, 0);
    Intent edit = shadowOf(app).getNextStartedActivity();
    assertEquals(ProfileAppSelector.class.getName(), edit.getComponent().getClassName());
    assertEquals("Work", ((Profile) edit.getParcelableExtra("extra_profile")).getName());
    main.findViewById(R.id.fab).performClick();
    Intent add = shadowOf(app).getNextStartedActivity();
    assertEquals(ProfileAppSelector.class.getName(), add.getComponent().getClassName());
    assertNull(add.getParcelableExtra("extra_profile"));

    profileMenu(profiles, "Work", main, 1);
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertTrue(db.loadProfiles(null).isEmpty());
    assertEquals(Arrays.asList("Lock all", "Unlock all"), profileNames(profiles));
  }

  // ---- 3. Profile editor ----

  @Test
  public void profileEditorRefusesEmptyNameThenSavesAndUpdates() {
    ProfileAppSelector selector = Robolectric.buildActivity(ProfileAppSelector.class, new Intent())
        .setup().get();
    idle();
    RecyclerView list = (RecyclerView) selector.findViewById(R.id.recycler_view);
    // Lock marks mean "in this profile", whatever the lock table says (Alpha is locked there).
    assertEquals(R.drawable.cb_lock_normal, lockIcon(list, "Alpha"));
    row(list, "WhatsApp").performClick();
    row(list, "Beta").performClick();
    selector.findViewById(R.id.btn_save).performClick();
    assertEquals(selector.getString(R.string.msg_profile_name_empty),
        ((TextInputLayout) selector.findViewById(R.id.til_profile_name)).getError().toString());
    assertFalse(selector.isFinishing());
    assertTrue(db.loadProfiles(null).isEmpty());
    idle();
    ((EditText) selector.findViewById(R.id.et_profile_name)).setText("  Kids ");
    selector.findViewById(R.id.btn_save).performClick();
    assertTrue(selector.isFinishing());
    List<Profile> saved = db.loadProfiles(null);
    assertEquals(1, saved.size());
    assertEquals("Kids", saved.get(0).getName());
    assertEquals(WA + " " + BETA, saved.get(0).getLockedAppNames());
    assertFalse(db.getLockInfo(BETA).isLocked());

    Intent edit = new Intent().putExtra("extra_profile", saved.get(0));
    selector = Robolectric.buildActivity(ProfileAppSelector.class, edit).setup().get();
    idle();
    list = (RecyclerView) selector.findViewById(R.id.recycler_view);
    assertEquals("Kids", ((EditText) selector.findViewById(R.id.et_profile_name)).getText().toString());
    assertEquals(R.drawable.cb_lock_checked, lockIcon(list, "Beta"));
    row(list, "Beta").performClick();
    ((EditText) selector.findViewById(R.id.et_profile_name)).setText("School");
    selector.findViewById(R.id.btn_save).performClick();
    saved = db.loadProfiles(null);
    assertEquals(1, saved.size());
    assertEquals("School", saved.get(0).getName());
    assertEquals(WA, saved.get(0).getLockedAppNames());

    MainActivity main = start();
    assertEquals(Arrays.asList("Lock all", "Unlock all", "School"), profileNames(list(main, 1)));
  }

  // ---- 4. Drawer switches ----

  @Test
  public void drawerSwitchesStoreTheirSettings() {
    ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
    fm.setIsHardwareDetected(true);
    fm.setDefaultFingerprints(1);
    MainActivity main = start();
    RecyclerView list = list(main, 0);

    // Activate locker: stored, service stopped/started, lock icons redrawn.
    assertTrue(checked(main, R.id.nav_activate_locker_widget));
    click(main, R.id.nav_activate_locker);
    assertFalse(prefs.getBoolean("app_lock_state", true));
    assertFalse(checked(main, R.id.nav_activate_locker_widget));
    assertEquals(LockService.class.getName(),
        shadowOf(app).getNextStoppedService().getComponent().getClassName());
    assertEquals(R.drawable.cb_lock_checked_disabled, lockIcon(list, "Alpha"));
    click(main, R.id.nav_activate_locker);
    assertTrue(prefs.getBoolean("app_lock_state", true));
    assertEquals(LockService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());
    assertEquals(R.drawable.cb_lock_checked, lockIcon(list, "Alpha"));

    click(main, R.id.nav_vibrate);
    assertFalse(prefs.getBoolean("lock_vibrate", true));
    assertFalse(checked(main, R.id.nav_vibrate_widget));
    assertEquals(View.VISIBLE, main.findViewById(R.id.nav_show_path_line).getVisibility());
    click(main, R.id.nav_show_path_line);
    assertFalse(prefs.getBoolean("lock_show_path", true));
    assertFalse(checked(main, R.id.nav_show_path_line_widget));

    // Fingerprint: shown when enrolled; off, then on again through security settings.
    assertEquals(View.VISIBLE, main.findViewById(R.id.nav_fingerprint).getVisibility());
    assertTrue(checked(main, R.id.nav_fingerprint_widget));
    click(main, R.id.nav_fingerprint);
    assertFalse(prefs.getBoolean("lock_fingerprint", true));
    fm.setDefaultFingerprints(0);
    click(main, R.id.nav_fingerprint);
    Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.getAction());
    fm.setDefaultFingerprints(1);
    shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
    assertTrue(prefs.getBoolean("lock_fingerprint", true));
    assertTrue(checked(main, R.id.nav_fingerprint_widget));

    // Administrator: requested through the system screen, removed after a warning.
    DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    click(main, R.id.nav_administrator);
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
    ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
    shadowOf(dpm).setActiveAdmin(admin);
    shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
    assertTrue(checked(main, R.id.nav_administrator_widget));
    click(main, R.id.nav_administrator);
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertFalse(dpm.isAdminActive(admin));
    assertFalse(checked(main, R.id.nav_administrator_widget));
  }

  // ---- 5. Security email ----

  @Test
  public void securityEmailAskedAfterPermissionsKeptOnlyWhenValidAndReopened() {
    prefs.remove("security_email");
    MainActivity main = start();
    Intent ask = shadowOf(app).getNextStartedActivity();
    assertEquals(RalroZaPermissionActivity.class.getName(), ask.getComponent().getClassName());
    String[] asked = ask.getStringArrayExtra("permissions");
    assertTrue(Arrays.asList(asked).contains(Manifest.permission.GET_ACCOUNTS));
    RalroZaPermissionActivity permissions =
        Robolectric.buildActivity(RalroZaPermissionActivity.class, ask).setup().get();
    assertEquals(Arrays.asList(asked),
        Arrays.asList(shadowOf(permissions).getLastRequestedPermission().requestedPermissions));
    int[] denied = new int[asked.length];
    Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
    permissions.onRequestPermissionsResult(10, asked, denied);
    // Denied: the app settings are offered; closing reports the denial and the email is asked.
    AlertDialog offer = latestDialog();
    assertEquals(main.getString(R.string.settings),
        offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
    assertTrue(permissions.isFinishing());

    AlertDialog email = latestDialog();
    assertTrue(email.isShowing());
    EditText field = (EditText) email.findViewById(R.id.et_security_email);
    field.setText("not an email");
    email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertEquals(main.getString(R.string.msg_email_is_incorrect),
        ((TextInputLayout) email.findViewById(R.id.til_security_email)).getError().toString());
    assertTrue(email.isShowing());
    assertEquals("", prefs.getString("security_email"));
    field.setText("me@example.com");
    email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertFalse(email.isShowing());
    assertEquals("me@example.com", prefs.getString("security_email"));

    click(main, R.id.nav_security_email);
    assertTrue(email.isShowing());
    assertEquals("me@example.com", field.getText().toString());
  }

  // ---- 6. Theme and password ----

  @Test
  public void themeChoiceCreatesTheCredentialAndChangePasswordOpensTheCurrentKind() {
    MainActivity main = start();
    click(main, R.id.nav_theme);
    Dialog chooser = latestDialog();
    assertTrue(((android.widget.RadioButton) chooser.findViewById(R.id.rb_theme_pattern)).isChecked());
    chooser.findViewById(R.id.rb_theme_passcode).performClick();
    ShadowActivity.IntentForResult create = result(main);
    assertEquals(CreatePin.class.getName(), create.intent.getComponent().getClassName());
    assertEquals(16, create.requestCode);
    assertFalse(chooser.isShowing());
    shadowOf(main).receiveResult(create.intent, Activity.RESULT_OK, null);
    assertTrue(prefs.getBoolean("use_pin"));
    assertFalse(LockHelper.hasGesture(main));
    assertEquals(View.GONE, main.findViewById(R.id.nav_show_path_line).getVisibility());
    assertEquals(main.getString(R.string.msg_theme_changed), ShadowToast.getTextOfLatestToast());

    click(main, R.id.nav_change_password);
    ShadowActivity.IntentForResult change = result(main);
    assertEquals(CreatePin.class.getName(), change.intent.getComponent().getClassName());
    assertEquals(15, change.requestCode);
    shadowOf(main).receiveResult(change.intent, Activity.RESULT_OK, null);
    assertEquals(main.getString(R.string.msg_password_changed), ShadowToast.getTextOfLatestToast());

    click(main, R.id.nav_theme);
    latestDialog().findViewById(R.id.iv_theme_pattern).performClick();
    create = result(main);
    assertEquals(CreatePattern.class.getName(), create.intent.getComponent().getClassName());
    shadowOf(main).receiveResult(create.intent, Activity.RESULT_CANCELED, null);
    assertTrue(prefs.getBoolean("use_pin"));
  }

  // ---- 7. Rate, more apps, privacy policy, remove ads ----

  @Test
  public void rateMoreAppsPolicyAndRemoveAdsStartTheirIntents() {
    MainActivity main = start();
    click(main, R.id.nav_rate_app);
    assertEquals("market://details?id=" + app.getPackageName(),
        shadowOf(app).getNextStartedActivity().getDataString());
    assertFalse(prefs.getBoolean("show_rate", true));
    click(main, R.id.nav_more_app);
    assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://dev?id="));
    click(main, R.id.nav_privacy_policy);
    Intent policy = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, policy.getAction());
    assertEquals("https://privacy-policy.example/", policy.getDataString());

    assertEquals(View.VISIBLE, main.findViewById(R.id.nav_remove_ads).getVisibility());
    click(main, R.id.nav_remove_ads);
    idle();
    assertFalse(AppUtils.isProVersionPurchased(main));
    assertEquals(View.VISIBLE, main.findViewById(R.id.nav_remove_ads).getVisibility());
    assertEquals(View.VISIBLE, main.findViewById(R.id.banner_ads).getVisibility());
  }

  // ---- 8. Back ----

  @Test
  public void backClosesDrawerThenAsksForRatingThenMoreAppsThenExits() {
    MainActivity main = start();
    DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
    drawer.openDrawer(GravityCompat.START, false);
    main.onBackPressed();
    idleFor(1000);
    drawer.computeScroll(); // the slide settles on drawing, which Robolectric does not do
    idle();
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertNull(latestDialog());

    main.onBackPressed();
    AlertDialog rating = latestDialog();
    assertEquals(main.getString(R.string.rate_message),
        ((TextView) rating.findViewById(android.R.id.message)).getText().toString());
    assertFalse(main.isFinishing());
    clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertFalse(prefs.getBoolean("show_rate", true));
    main.onBackPressed();
    assertTrue(main.isFinishing());

    // Rated: the more-apps dialog comes on its count, unless pro was bought.
    main = start();
    main.onBackPressed();
    idle();
    assertTrue(latestDialog().isShowing());
    assertFalse(main.isFinishing());
    main = start();
    AppUtils.setProVersionPurchased(main, true);
    ShadowDialog.reset();
    main.onBackPressed();
    assertNull(latestDialog());
    assertTrue(main.isFinishing());
  }

  // ---- 9. Configuration change ----

  @Test
  public void configurationChangeReloadsAppListAndRestarts() throws Exception {
    MainActivity main = start();
    main.onConfigurationChanged(new Configuration(main.getResources().getConfiguration()));
    Dialog progress = latestDialog();
    assertTrue(progress instanceof ProgressDialog && progress.isShowing());
    Launcher.runPendingJobs(app);
    assertFalse(progress.isShowing());
    assertTrue(main.isFinishing());
    assertEquals(MainActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    assertTrue(prefs.getBoolean("lock_is_init_db"));
  }

  // ---- helpers ----

  private MainActivity start() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    idle();
    return main;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void idleFor(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
  }

  private static LockInfo info(String pkg, String name, boolean locked) {
    LockInfo info = new LockInfo(pkg);
    info.setAppName(name);
    info.setLocked(locked);
    return info;
  }

  private void install(String pkg, boolean system) {
    PackageInfo packageInfo = new PackageInfo();
    packageInfo.packageName = pkg;
    packageInfo.applicationInfo = new ApplicationInfo();
    packageInfo.applicationInfo.packageName = pkg;
    packageInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
    shadowOf(app.getPackageManager()).installPackage(packageInfo);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Dialog> T latestDialog() {
    return (T) ShadowDialog.getLatestDialog();
  }

  private static void clickDialogButton(int which) {
    AlertDialog dialog = latestDialog();
    dialog.getButton(which).performClick();
    idle();
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    idle();
  }

  private static boolean checked(Activity activity, int id) {
    return ((SwitchCompat) activity.findViewById(id)).isChecked();
  }

  private static RecyclerView list(MainActivity main, int page) {
    return (RecyclerView) main.getFragment(page).getView().findViewById(R.id.recycler_view);
  }

  private static void layout(RecyclerView list) {
    idle();
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 2000);
  }

  private static List<String> names(LockInfoAdapter adapter) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      names.add(adapter.getItem(i).getAppName());
    }
    return names;
  }

  private static View row(RecyclerView list, String name) {
    layout(list);
    LockInfoAdapter adapter = (LockInfoAdapter) list.getAdapter();
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      if (name.equals(adapter.getItem(list.getChildAdapterPosition(child)).getAppName())) {
        return child;
      }
    }
    throw new AssertionError("no row " + name);
  }

  private static void clickHeader(RecyclerView list, int position) {
    layout(list);
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    idle();
  }

  /** The colour of the row's lock mark, told apart by drawable resource. */
  private static int lockIcon(RecyclerView list, String name) {
    ImageView icon = (ImageView) row(list, name).findViewById(R.id.lock_icon);
    int color = ((GradientDrawable) icon.getDrawable()).getColor().getDefaultColor();
    for (int res : new int[] {R.drawable.cb_lock_checked, R.drawable.cb_lock_checked_disabled,
        R.drawable.cb_lock_normal}) {
      GradientDrawable candidate = (GradientDrawable) ContextCompat.getDrawable(list.getContext(), res);
      if (candidate.getColor().getDefaultColor() == color) return res;
    }
    return 0;
  }

  private static ListView popup(View anchor) {
    anchor.performLongClick();
    idle();
    View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    return findList(content);
  }

  private static ListView findList(View view) {
    if (view instanceof ListView) return (ListView) view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ListView found = findList(((ViewGroup) view).getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }

  private static List<String> popupTitles(RecyclerView list, String name, Activity activity) {
    ListView menu = popup(row(list, name));
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
    }
    dismissPopup();
    return titles;
  }

  private static void dismissPopup() {
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
    idle();
  }

  private Intent popupAction(RecyclerView list, String name, Activity activity, int index) {
    ListView menu = popup(row(list, name));
    ((MenuItemImpl) menu.getAdapter().getItem(index)).invoke();
    idle();
    return shadowOf(app).getNextStartedActivity();
  }

  private static List<String> profileNames(RecyclerView list) {
    layout(list);
    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_profile_name)).getText().toString());
    }
    return names;
  }

  private static View profileRow(RecyclerView list, String name) {
    layout(list);
    for (int i = 0; i < list.getChildCount(); i++) {
      View child = list.getChildAt(i);
      if (name.equals(((TextView) child.findViewById(R.id.tv_profile_name)).getText().toString())) {
        return child;
      }
    }
    throw new AssertionError("no profile " + name);
  }

  private static void profileMenu(RecyclerView list, String name, Activity activity, int index) {
    View more = profileRow(list, name).findViewById(R.id.btn_more);
    more.performClick();
    idle();
    ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
        .getContentView());
    ((MenuItemImpl) menu.getAdapter().getItem(index)).invoke();
    idle();
  }

  private static ShadowActivity.IntentForResult result(MainActivity main) {
    return shadowOf(main).getNextStartedActivityForResult();
  }
}
