/*
 * Drives the app's start-up screens under Robolectric: the splash's choice between usage access
 * settings, the first pattern or PIN and the self-unlock screens, plus pattern and PIN creation
 * and the mailed reset code. Each test builds a screen with Robolectric.buildActivity and then
 * reads what it launched from the application shadow's queues of started activities and services.
 * Every read removes one entry from its queue, so assertions take the intents in turn. Results are
 * fed back with receiveResult to mimic returning from a child screen. setUp must run before each
 * test because the app's singletons and static caches outlive the application object.
 */
package com.ralroza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroza.applock.activity.CreatePattern;
import com.ralroza.applock.activity.CreatePin;
import com.ralroza.applock.activity.ForgotPassword;
import com.ralroza.applock.activity.MainActivity;
import com.ralroza.applock.activity.PatternSelfUnlock;
import com.ralroza.applock.activity.PermissionDialog;
import com.ralroza.applock.activity.PinSelfUnlock;
import com.ralroza.applock.activity.Splash;
import com.ralroza.applock.helper.LockDatabase;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.model.LockInfo;
import com.ralroza.applock.service.LockService;
import com.ralroza.applock.widget.LockPatternView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start of the app: splash, usage access hint, first pattern or PIN, forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
  /**
   * Indexed by digit value, so DIGITS[7] is R.id.btn_7; type() looks up digit - '0', which means
   * only the characters '0' to '9' give a valid index.
   */
  private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
      R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
  private Application app;
  /**
   * Fetched only after setUp has cleared the singleton, so it is bound to this test's application.
   */
  private PreferenceHelper prefs;

  @Before
  public void setUp() throws Exception {
    // The app's singletons and JobIntentService's enqueuers would otherwise keep the previous
    // test's application.
    clearStatic(PreferenceHelper.class, "instance", null);
    clearStatic(LockDatabase.class, "instance", null);
    clearStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
    // The static debounce flag is set back to true, so the first click of a test is not ignored
    // when an earlier test ended between a click and the next looper run.
    clearStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    // The enqueuer map is cleared in place, so the map object that JobIntentService keeps
    // referring to stays the same.
    Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
    enqueuers.setAccessible(true);
    ((Map<?, ?>) enqueuers.get(null)).clear();
    app = RuntimeEnvironment.getApplication();
    // This must follow the clearStatic calls; otherwise getInstance would return the helper built
    // for an earlier application.
    prefs = PreferenceHelper.getInstance(app);
  }

  // first start, app table, lock service, first pattern, then the main screen.
  @Test
  public void firstStartFillsAppListStartsLockServiceAndCreatesPattern() throws Exception {
    // Two launchable packages give the splash apps to put in the lock table; the app's own package
    // must stay out of it, as asserted below.
    installLaunchable("com.example.mail");
    installLaunchable("com.example.chat");
    usageAccess(AppOpsManager.MODE_ALLOWED);
    Splash splash = startSplash();
    List<String> packages = new ArrayList<>();
    for (LockInfo info : LockDatabase.getInstance(app).getAllLockInfo()) {
      packages.add(info.getPackageName());
      // Each row the splash fills in must start unlocked.
      assertFalse(info.isLocked());
    }
    assertTrue(packages.contains("com.example.mail"));
    assertTrue(packages.contains("com.example.chat"));
    assertFalse(packages.contains(app.getPackageName()));
    // This removes the LockService start from the queue of started services.
    assertEquals(LockService.class.getName(),
        shadowOf(app).getNextStartedService().getComponent().getClassName());

    // The create intent is used twice: to build the screen, and as the request that receiveResult
    // answers.
    Intent create = nextActivity(CreatePattern.class);
    CreatePattern createPattern = Robolectric.buildActivity(CreatePattern.class, create).setup().get();
    // The first drawing sets the pattern and the second confirms it; cell 4 is row 1, column 1, so
    // 0, 4, 8 runs diagonally.
    draw(createPattern, 0, 4, 8, 7);
    draw(createPattern, 0, 4, 8, 7);
    // The create screen's own result code goes back to the splash, which is expected to open
    // MainActivity and finish.
    shadowOf(splash).receiveResult(create, shadowOf(createPattern).getResultCode(), null);
    nextActivity(MainActivity.class);
    assertTrue(splash.isFinishing());
  }

  // later starts open this app's own unlock screen; the lock switch off starts no service.
  @Test
  public void laterStartsOpenOwnUnlockScreen() throws Exception {
    usageAccess(AppOpsManager.MODE_ALLOWED);
    // A saved pattern with no PIN flag sends the splash straight to the pattern unlock screen.
    LockHelper.saveGesture(app, cells(0, 1, 2, 5));
    assertTrue(startSplash().isFinishing());
    nextActivity(PatternSelfUnlock.class);
    // This takes the first start's service out of the queue, so the null check below refers only
    // to the second start.
    assertNotNull(shadowOf(app).getNextStartedService());

    LockHelper.savePasscode(app, "1234");
    // "use_pin" set to true selects the PIN unlock screen, and "app_lock_state" set to false must
    // leave the service unstarted.
    prefs.putBoolean("use_pin", true);
    prefs.putBoolean("app_lock_state", false);
    startSplash();
    nextActivity(PinSelfUnlock.class);
    assertNull(shadowOf(app).getNextStartedService());
  }

  // usage access settings on each start while access is missing, with the hint over them
  // until it has been closed once; back from them the app goes on.
  @Test
  public void withoutUsageAccessEachStartOpensSettingsAndHintUntilClosed() throws Exception {
    // MODE_IGNORED for the usage-stats op makes the splash treat usage access as missing.
    usageAccess(AppOpsManager.MODE_IGNORED);
    Splash splash = startSplash();
    // The latest start comes first: the hint over the settings screen.
    Intent hint = nextActivity(PermissionDialog.class);
    Intent settings = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
    // Back from settings without access: no loop, the lock step follows.
    shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
    nextActivity(CreatePattern.class);

    // The same hint intent is built twice, first to close by timeout and then by a tap.
    PermissionDialog timed = Robolectric.buildActivity(PermissionDialog.class, hint).setup().get();
    View ok = timed.findViewById(R.id.btn_ok);
    // A window as wide as the theme's minimum, which the hint's whole message needs.
    View decor = timed.getWindow().getDecorView();
    // Requires the window to be more than three quarters of the display wide; for example, a
    // 480-pixel display needs a width above 360.
    assertTrue(decor.getWidth() * 4 > decor.getResources().getDisplayMetrics().widthPixels * 3);
    // The OK button must have a real height and must not reach past its parent's bottom edge.
    assertTrue(ok.getHeight() > 0 && ok.getBottom() <= ((View) ok.getParent()).getHeight());
    // Three seconds of looper time pass without a tap; the hint must close by itself and record
    // that it has been shown.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertTrue(timed.isFinishing());
    assertFalse(prefs.getBoolean("is_show_permission_dialog", true));

    // The flag is reset so the second instance behaves like a first showing; closing it by tap
    // must clear the flag too.
    prefs.putBoolean("is_show_permission_dialog", true);
    PermissionDialog tapped = Robolectric.buildActivity(PermissionDialog.class, hint).setup().get();
    click(tapped.findViewById(R.id.btn_ok));
    assertTrue(tapped.isFinishing());
    assertFalse(prefs.getBoolean("is_show_permission_dialog", true));

    // A later start, access still missing: the settings again, without the hint.
    splash = startSplash();
    settings = shadowOf(app).getNextStartedActivity();
    assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
    // An empty queue proves that no hint follows the settings once the flag is false.
    assertNull(shadowOf(app).getNextStartedActivity());
    // RESULT_OK is expected to lead to the same create step as RESULT_CANCELED.
    shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
    nextActivity(CreatePattern.class);
  }

  // a short pattern and a differing confirmation are refused; the match is saved.
  @Test
  public void createPatternNeedsFourCellsTwice() {
    CreatePattern activity = Robolectric.buildActivity(CreatePattern.class).setup().get();
    TextView tip = activity.findViewById(R.id.tv_lock_tip);
    // Three cells is under the four-cell minimum, so the tip shows the too-short message and no
    // first drawing is kept.
    draw(activity, 0, 1, 2);
    assertEquals(app.getString(R.string.msg_pattern_too_short), tip.getText().toString());
    draw(activity, 0, 1, 2, 5);
    assertEquals(app.getString(R.string.msg_draw_pattern_again), tip.getText().toString());
    // A confirmation that differs from 0, 1, 2, 5 is refused, and nothing is saved.
    draw(activity, 0, 1, 2, 4);
    assertEquals(app.getString(R.string.msg_pattern_not_match), tip.getText().toString());
    assertFalse(LockHelper.hasGesture(app));
    // A mismatch starts over: the earlier first drawing no longer confirms.
    draw(activity, 0, 1, 2, 5);
    assertFalse(activity.isFinishing());

    // Only two matching drawings in a row after the reset finish the screen with RESULT_OK.
    draw(activity, 0, 1, 2, 5);
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(LockHelper.hasGesture(app));
    assertTrue(LockHelper.checkGesture(app, cells(0, 1, 2, 5)));
    assertFalse(LockHelper.checkGesture(app, cells(0, 1, 2, 4)));
  }

  // a differing second PIN is refused; the matching one is saved.
  @Test
  public void createPinNeedsSamePinTwice() {
    CreatePin activity = Robolectric.buildActivity(CreatePin.class).setup().get();
    TextView tip = activity.findViewById(R.id.tv_lock_tip);
    // Four digits finish the first entry, and the tip asks for confirmation.
    type(activity, "1234");
    assertEquals(app.getString(R.string.msg_enter_pin_again), tip.getText().toString());
    type(activity, "1235");
    assertEquals(app.getString(R.string.msg_pin_not_match), tip.getText().toString());
    assertFalse(LockHelper.hasPasscode(app));

    // After a mismatch a new pair is needed; 4321 twice is saved and replaces nothing earlier.
    type(activity, "4321");
    type(activity, "4321");
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(LockHelper.checkPasscode(app, "4321"));
    assertFalse(LockHelper.checkPasscode(app, "1234"));
  }

  // the mailed code opens the create screen, whose result replaces the old pattern.
  @Test
  public void forgotPasswordMailsCodeThatOpensCreateScreen() {
    // Sending needs the "security_email" preference; the label must show the address.
    prefs.putString("security_email", "owner@example.com");
    LockHelper.saveGesture(app, cells(0, 1, 2, 5));
    ForgotPassword activity = Robolectric.buildActivity(ForgotPassword.class).setup().get();
    assertTrue(((TextView) activity.findViewById(R.id.tv_email)).getText().toString()
        .contains("owner@example.com"));
    EditText codeField = activity.findViewById(R.id.et_reset_code);
    // Nothing sent and nothing typed is no match.
    click(activity.findViewById(R.id.btn_confirm));
    assertNotNull(codeField.getError());
    assertNull(shadowOf(app).getNextStartedActivity());

    click(activity.findViewById(R.id.btn_send));
    // After Send, the code is kept in the "reset_code" preference, and the confirm step compares
    // typed text with it.
    String code = prefs.getString("reset_code");
    assertFalse(code.isEmpty());
    Intent mail = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto:owner@example.com", mail.getDataString());
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(code));

    codeField.setError(null);
    // Chooses a six-digit value that can never equal the code: if the code is "000000", "111111"
    // is typed instead.
    codeField.setText(code.equals("000000") ? "111111" : "000000");
    click(activity.findViewById(R.id.btn_confirm));
    assertNotNull(codeField.getError());
    assertNull(shadowOf(app).getNextStartedActivity());

    codeField.setText(code);
    click(activity.findViewById(R.id.btn_confirm));
    Intent create = nextActivity(CreatePattern.class);
    CreatePattern createPattern = Robolectric.buildActivity(CreatePattern.class, create).setup().get();
    draw(createPattern, 6, 7, 8, 5);
    draw(createPattern, 6, 7, 8, 5);
    shadowOf(activity).receiveResult(create, shadowOf(createPattern).getResultCode(), null);
    assertTrue(activity.isFinishing());
    assertTrue(LockHelper.checkGesture(app, cells(6, 7, 8, 5)));
    assertFalse(LockHelper.checkGesture(app, cells(0, 1, 2, 5)));
    // A successful reset empties the stored code, so the same code cannot open the create screen
    // twice.
    assertEquals("", prefs.getString("reset_code"));
  }

  @Test
  public void forgotPasswordWithoutEmailSaysSoAndPinModeOpensCreatePin() {
    ForgotPassword noEmail = Robolectric.buildActivity(ForgotPassword.class).setup().get();
    assertEquals(app.getString(R.string.msg_no_security_email),
        ((TextView) noEmail.findViewById(R.id.tv_email)).getText().toString());
    // With no email there is nothing to send to, so the label shows the no-email message and Send
    // stays disabled.
    assertFalse(noEmail.findViewById(R.id.btn_send).isEnabled());

    prefs.putString("security_email", "owner@example.com");
    // The code is stored directly, so no send is needed; with "use_pin" true, a correct code opens
    // CreatePin instead of CreatePattern.
    prefs.putString("reset_code", "123456");
    prefs.putBoolean("use_pin", true);
    ForgotPassword activity = Robolectric.buildActivity(ForgotPassword.class).setup().get();
    ((EditText) activity.findViewById(R.id.et_reset_code)).setText("123456");
    click(activity.findViewById(R.id.btn_confirm));
    nextActivity(CreatePin.class);
  }

  private Splash startSplash() throws Exception {
    // A MAIN intent with the LAUNCHER category starts the splash the way the home screen does.
    Splash splash = Robolectric.buildActivity(Splash.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    // Callers check the lock table and the started services only after this call returns.
    Launcher.runPendingJobs(app);
    return splash;
  }

  private void installLaunchable(String packageName) {
    ComponentName component = new ComponentName(packageName, packageName + ".Main");
    // addActivityIfNotPresent keeps repeated calls from registering the component twice; the
    // MAIN/LAUNCHER filter then makes it a launchable app.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
  }

  private void usageAccess(int mode) {
    AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
    // Sets the mode for this app's own uid and package, which is the pair the usage-access check
    // needs to find.
    shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
        app.getPackageName(), mode);
  }

  private Intent nextActivity(Class<? extends Activity> expected) {
    Intent intent = shadowOf(app).getNextStartedActivity();
    // Fails with the expected screen's name when the queue is empty; each call removes one intent.
    assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
    assertEquals(expected.getName(), intent.getComponent().getClassName());
    return intent;
  }

  private static List<LockPatternView.PatternCell> cells(int... indices) {
    List<LockPatternView.PatternCell> cells = new ArrayList<>();
    for (int index : indices) {
      // Turns a flat index into row and column: 5 gives row 1, column 2, and 7 gives row 2, column
      // 1.
      cells.add(LockPatternView.PatternCell.of(index / 3, index % 3));
    }
    return cells;
  }

  /** Drags a finger over the given cells (row * 3 + column) of the screen's pattern view. */
  private static void draw(Activity activity, int... indices) {
    View view = activity.findViewById(R.id.lock_pattern_view);
    // The view must be laid out, or every touch point would be at zero.
    assertTrue(view.getWidth() > 0);
    long time = SystemClock.uptimeMillis();
    // Runs length + 1 times: DOWN on the first cell, MOVE on each later cell, then UP at i ==
    // length, which reuses the last cell because Math.min clamps the index. For 0, 4, 8 the events
    // are DOWN@0, MOVE@4, MOVE@8, UP@8.
    for (int i = 0; i <= indices.length; i++) {
      int index = indices[Math.min(i, indices.length - 1)];
      int action = i == 0 ? MotionEvent.ACTION_DOWN
          : i == indices.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
      MotionEvent event = MotionEvent.obtain(time, time + i, action,
          (index % 3 + 0.5f) * view.getWidth() / 3, (index / 3 + 0.5f) * view.getHeight() / 3, 0);
      view.dispatchTouchEvent(event);
      event.recycle();
    }
    // 600 ms of looper time lets delayed reactions, such as tip changes and finishing, run before
    // the caller asserts.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
  }

  private static void type(Activity activity, String pin) {
    for (char digit : pin.toCharArray()) {
      click(activity.findViewById(DIGITS[digit - '0']));
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
  }

  /** ButterKnife ignores a second click until the main looper has run. */
  private static void click(View view) {
    // performClick returns true only if a listener handled the click; the idle lets the debounce
    // reset before the next click.
    assertTrue(view.performClick());
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void clearStatic(Class<?> owner, String name, Object value) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    // A null value resets a singleton, and setAccessible allows the write to private fields.
    field.set(null, value);
  }
}
