/*
 * Robolectric tests of the unlock screens: pattern and PIN unlock for a locked package, the
 * self-unlock screens that open MainActivity, the forgot-password routes and fingerprint unlock.
 * setUp installs a Maps package and saves the L pattern (cells 0, 3, 6, 7) and the PIN 1234.
 * Helpers drive the screens as a user would, with touch events on the pattern view and clicks on
 * digit buttons, idling the main looper after each step. A successful unlock shows as the screen
 * finishing and, for a locked package, as that package being saved as last loaded. The fingerprint
 * test installs an in-memory AndroidKeyStore provider so the app can build its cipher.
 */
package com.ralroza.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroza.applock.activity.ForgotPassword;
import com.ralroza.applock.activity.MainActivity;
import com.ralroza.applock.activity.PatternSelfUnlock;
import com.ralroza.applock.activity.PatternUnlock;
import com.ralroza.applock.activity.PinSelfUnlock;
import com.ralroza.applock.activity.PinUnlock;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.widget.LockPatternView;

import butterknife.internal.DebouncingOnClickListener;

import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
  /**
   * Installed in setUp with the label Maps, which the unlock screens show as their tip.
   */
  private static final String MAPS = "com.example.maps";
  private Context context;

  @Before
  public void setUp() {
    // The helper is a process-wide singleton: let each test's application build its own.
    ReflectionHelpers.setStaticField(PreferenceHelper.class, "instance", null);
    // ButterKnife's click debounce is static too; a click left pending in another test blocks it.
    ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    context = RuntimeEnvironment.getApplication();
    PackageInfo info = new PackageInfo();
    info.packageName = MAPS;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = MAPS;
    info.applicationInfo.nonLocalizedLabel = "Maps";
    shadowOf(context.getPackageManager()).installPackage(info);
    // The L: top-left down the left column, then right along the bottom.
    LockHelper.saveGesture(context, cells(0, 3, 6, 7));
    LockHelper.savePasscode(context, "1234");
  }

  /**
   * Each index is row * 3 + column on the 3x3 grid, e.g. 7 gives row 2, column 1.
   */
  private static List<LockPatternView.PatternCell> cells(int... indices) {
    List<LockPatternView.PatternCell> list = new ArrayList<>();
    for (int i : indices) list.add(LockPatternView.PatternCell.of(i / 3, i % 3));
    return list;
  }

  /**
   * A null lockedPackage leaves out lock_package_name, which is how the self-unlock screens are
   * started here.
   */
  private static <T extends Activity> T start(Class<T> type, String lockedPackage) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
    if (lockedPackage != null) intent.putExtra("lock_package_name", lockedPackage);
    T activity = Robolectric.buildActivity(type, intent).setup().get();
    idle();
    return activity;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Advances the main looper's clock by ms and runs the delayed posts that come due, such as the
   * 500 ms reset after a wrong try.
   */
  private static void later(long ms) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Drags a finger over the centres of the given cells (row * 3 + column). */
  private static void draw(Activity activity, int... indices) {
    View view = activity.findViewById(R.id.lock_pattern_view);
    long down = SystemClock.uptimeMillis();
    for (int i = 0; i < indices.length; i++) {
      // Aims at the cell's centre. Example: index 5 on a 300-px-wide view is column 2, so x = 2.5
      // × 300 / 3 = 250, and row 1 gives y = 1.5 × height / 3.
      float x = (indices[i] % 3 + 0.5f) * view.getWidth() / 3f;
      float y = (indices[i] / 3 + 0.5f) * view.getHeight() / 3f;
      int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
      // All events share one down time and are 10 ms apart. The last point also gets an ACTION_UP
      // 5 ms later, which ends the gesture.
      view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, x, y, 0));
      if (i == indices.length - 1) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
      }
    }
    idle();
  }

  private static void type(Activity activity, String keys) {
    for (char key : keys.toCharArray()) {
      // '<' maps to backspace. Any other character maps to btn_<char>, so '7' finds btn_7; a
      // character with no such id gives 0, which matches no view.
      int id = key == '<' ? R.id.btn_backspace
          : activity.getResources().getIdentifier("btn_" + key, "id", activity.getPackageName());
      activity.findViewById(id).performClick();
      idle();
    }
  }

  private static String tip(Activity activity) {
    return ((TextView) activity.findViewById(R.id.tv_lock_tip)).getText().toString();
  }

  /**
   * Counts the selected children of the passcode view, one per PIN digit entered.
   */
  private static int dots(Activity activity) {
    ViewGroup passcode = activity.findViewById(R.id.passcode_view);
    int selected = 0;
    for (int i = 0; i < passcode.getChildCount(); i++) {
      if (passcode.getChildAt(i).isSelected()) selected++;
    }
    return selected;
  }

  private String lastLoaded() {
    return PreferenceHelper.getInstance(context).getString("last_load_package_name", null);
  }

  private static String nextStarted(Activity activity) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    // Returns the started activity's class, or its action for an implicit intent such as going
    // home. Returns null when nothing was started.
    return next == null ? null
        : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
  }

  @Test
  public void patternUnlockShowsLockedAppAndUnlocksWithItsPattern() {
    // A known drawable, checked by identity, proves that the screen shows the icon the package
    // manager returns.
    ColorDrawable icon = new ColorDrawable(Color.GREEN);
    shadowOf(context.getPackageManager()).setApplicationIcon(MAPS, icon);
    PatternUnlock activity = start(PatternUnlock.class, MAPS);
    assertEquals("Maps", tip(activity));
    assertSame(icon, ((ImageView) activity.findViewById(R.id.lock_icon)).getDrawable());

    draw(activity, 0, 3, 6, 8); // wrong: ends in the bottom-right corner
    // A wrong try shows the wrong tip and keeps the screen open. 500 ms later the tip goes back to
    // the app label.
    assertEquals(context.getString(R.string.lock_need_to_unlock_wrong), tip(activity));
    assertFalse(activity.isFinishing());
    later(500);
    assertEquals("Maps", tip(activity));

    draw(activity, 0, 3, 6, 7);
    assertTrue(activity.isFinishing());
    // The lock service reads this saved package to avoid asking again for an app that was just
    // unlocked.
    assertEquals(MAPS, lastLoaded());
  }

  @Test
  public void patternUnlockFallsBackToAppNameAndBackGoesHome() {
    // A package that is not installed has no label, so the tip falls back to this app's name.
    PatternUnlock activity = start(PatternUnlock.class, "com.example.not_installed");
    assertEquals(context.getString(R.string.app_name), tip(activity));
    activity.findViewById(R.id.btn_back).performClick();
    // Back sends the user home with an implicit MAIN/HOME intent and closes the unlock screen.
    Intent home = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_MAIN, home.getAction());
    assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void patternViewAddsTheCellPassedOverBetweenTwoCells() {
    LockHelper.saveGesture(context, cells(0, 1, 2, 5));
    PatternUnlock activity = start(PatternUnlock.class, MAPS);
    draw(activity, 0, 2, 5); // the top centre lies between the two top corners
    // The drawn 0, 2, 5 still matches the saved 0, 1, 2, 5, because the view fills in cell 1.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void fifthWrongPatternOffersForgotPasswordAndYesOpensIt() {
    PatternUnlock activity = start(PatternUnlock.class, MAPS);
    // Four wrong tries, each followed by the 500 ms reset, raise no dialog; only the fifth does.
    // 1, 2, 5, 8 never matches the saved L.
    for (int i = 0; i < 4; i++) {
      draw(activity, 1, 2, 5, 8);
      later(500);
    }
    assertNull(ShadowDialog.getLatestDialog());
    draw(activity, 1, 2, 5, 8);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Answering yes opens ForgotPassword.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(ForgotPassword.class.getName(), nextStarted(activity));
  }

  @Test
  public void menuForgotPasswordOpensForgotPassword() {
    PinUnlock activity = start(PinUnlock.class, MAPS);
    // The more button opens a popup list, and its item 0 leads to ForgotPassword.
    activity.findViewById(R.id.btn_more).performClick();
    idle();
    ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    menu.performItemClick(null, 0, 0);
    idle();
    assertEquals(ForgotPassword.class.getName(), nextStarted(activity));
  }

  @Test
  public void pinUnlockTypesFourDigitsWithBackspaceAndResetsAfterWrongPin() {
    PinUnlock activity = start(PinUnlock.class, MAPS);
    assertEquals("Maps", tip(activity));
    View backspace = activity.findViewById(R.id.btn_backspace);
    // Backspace stays invisible until at least one digit has been typed.
    assertEquals(View.INVISIBLE, backspace.getVisibility());
    type(activity, "12");
    assertEquals(2, dots(activity));
    assertEquals(View.VISIBLE, backspace.getVisibility());
    // Backspace removes the last digit, so 12 becomes 1.
    type(activity, "<");
    assertEquals(1, dots(activity));

    // The remaining 1 plus 999 fills all four dots. The wrong PIN is checked as soon as the fourth
    // digit arrives.
    type(activity, "999");
    assertEquals(4, dots(activity));
    assertEquals(context.getString(R.string.lock_need_to_unlock_wrong), tip(activity));
    type(activity, "1"); // ignored while the wrong PIN is shown
    assertEquals(4, dots(activity));
    // Once the 500 ms reset runs, the dots are cleared and the label returns.
    later(500);
    assertEquals(0, dots(activity));
    assertEquals("Maps", tip(activity));
    assertFalse(activity.isFinishing());

    type(activity, "1234");
    assertTrue(activity.isFinishing());
    assertEquals(MAPS, lastLoaded());
  }

  @Test
  public void withoutSavedPatternOrPinNoTryUnlocks() {
    // With neither secret saved, the inputs that unlock in other tests do nothing, and no package
    // is saved.
    LockHelper.deleteGesture(context);
    LockHelper.deletePasscode(context);
    PatternUnlock pattern = start(PatternUnlock.class, MAPS);
    draw(pattern, 0, 3, 6, 7);
    assertFalse(pattern.isFinishing());
    PinUnlock pin = start(PinUnlock.class, MAPS);
    type(pin, "1234");
    assertFalse(pin.isFinishing());
    assertNull(lastLoaded());
  }

  @Test
  public void resetPendingWhenWrongTryScreenIsDestroyedDoesNoHarm() {
    Intent intent = new Intent(context, PatternUnlock.class).putExtra("lock_package_name", MAPS);
    ActivityController<PatternUnlock> pattern = Robolectric.buildActivity(PatternUnlock.class, intent).setup();
    draw(pattern.get(), 0, 3, 6, 8);
    // The screen is destroyed while its 500 ms reset is still pending. Advancing 600 ms then runs
    // that reset against a destroyed screen, and it must not throw.
    pattern.pause().stop().destroy();
    later(600);

    intent = new Intent(context, PinUnlock.class).putExtra("lock_package_name", MAPS);
    ActivityController<PinUnlock> pin = Robolectric.buildActivity(PinUnlock.class, intent).setup();
    type(pin.get(), "9999");
    pin.pause().stop().destroy();
    later(600);
  }

  @Test
  public void selfUnlockOpensMainAndDropsResetCode() {
    PreferenceHelper prefs = PreferenceHelper.getInstance(context);
    // A reset code is set before each self-unlock to check that unlocking clears it to an empty
    // string.
    prefs.putString("reset_code", "123456");
    PatternSelfUnlock pattern = start(PatternSelfUnlock.class, null);
    // Without lock_package_name, the tip is the pattern prompt rather than an app label.
    assertEquals(context.getString(R.string.lockscreen_access_pattern_start), tip(pattern));
    draw(pattern, 0, 3, 6, 7);
    assertEquals(MainActivity.class.getName(), nextStarted(pattern));
    assertTrue(pattern.isFinishing());
    assertEquals("", prefs.getString("reset_code"));

    prefs.putString("reset_code", "654321");
    PinSelfUnlock pin = start(PinSelfUnlock.class, null);
    type(pin, "1234");
    assertEquals(MainActivity.class.getName(), nextStarted(pin));
    assertTrue(pin.isFinishing());
    assertEquals("", prefs.getString("reset_code"));
  }

  @Test
  public void fingerprintFailureTintsAndRecoversErrorHidesAndSuccessUnlocks() throws Exception {
    ShadowFingerprintManager fingerprints = fingerprints();
    // Inserted at the first position so AndroidKeyStore lookups find it. The finally block removes
    // it so other tests do not see it.
    Security.insertProviderAt(new FakeAndroidKeyStore(), 1);
    try {
      PatternUnlock activity = start(PatternUnlock.class, MAPS);
      ImageView icon = activity.findViewById(R.id.iv_fingerprint);
      assertEquals(View.VISIBLE, icon.getVisibility());

      fingerprints.authenticationFails();
      // A failed read tints the icon with one colour, and the 500 ms reset sets it back to the
      // resting colour.
      assertEquals(tint(0xFFFE5479), icon.getColorFilter());
      later(500);
      assertEquals(tint(0xFF2D2F3A), icon.getColorFilter());

      // The shadow has no hook for errors, so the callback it kept from authenticate() is fetched
      // and called directly.
      FingerprintManager.AuthenticationCallback callback =
          ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
      callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked out");
      // Lockout hides the icon and shows the cannot-be-used tip. A success delivered afterwards
      // through the same callback still unlocks.
      assertEquals(View.GONE, icon.getVisibility());
      assertEquals(context.getString(R.string.fingerprint_cannot_be_used), tip(activity));

      fingerprints.authenticationSucceeds();
      assertTrue(activity.isFinishing());
      assertEquals(MAPS, lastLoaded());
    } finally {
      Security.removeProvider("AndroidKeyStore");
    }
  }

  @Test
  public void fingerprintIconHiddenWhenTurnedOff() {
    fingerprints();
    // With lock_fingerprint false, the icon stays gone even though hardware and an enrolled
    // fingerprint are present.
    PreferenceHelper.getInstance(context).putBoolean("lock_fingerprint", false);
    PinUnlock activity = start(PinUnlock.class, MAPS);
    assertEquals(View.GONE, activity.findViewById(R.id.iv_fingerprint).getVisibility());
  }

  private ShadowFingerprintManager fingerprints() {
    ShadowFingerprintManager shadow = Shadow.extract(context.getSystemService(FingerprintManager.class));
    // Hardware present and one enrolled fingerprint is the setup the fingerprint tests need.
    shadow.setIsHardwareDetected(true);
    shadow.setDefaultFingerprints(1);
    return shadow;
  }

  private static PorterDuffColorFilter tint(int color) {
    // Builds the filter the icon is expected to carry for the given colour.
    return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
  }

  /**
   * The JVM has no Android key store: this one keeps generated AES keys in memory, so
   * FingerprintHelper can build its cipher and reach FingerprintManager.authenticate.
   */
  static final class FakeAndroidKeyStore extends Provider {
    /**
     * Static and shared by the generator and the store, so a key generated under an alias is
     * returned by the store's getKey from any instance.
     */
    static final Map<String, Key> KEYS = new HashMap<>();

    FakeAndroidKeyStore() {
      super("AndroidKeyStore", "1.0", "in-memory key store for tests");
      // Each service creates a new engine per request. Because newInstance is overridden, the
      // class-name argument is never used to load a class.
      putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
        @Override
        public Object newInstance(Object parameter) {
          return new Store();
        }
      });
      putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
        @Override
        public Object newInstance(Object parameter) {
          return new Generator();
        }
      });
      // Registered under the transformation name that Android code asks for, which the JDK's own
      // provider does not offer.
      putService(new Service(this, "Cipher", "AES/CBC/PKCS7Padding", Pkcs7Cipher.class.getName(), null, null) {
        @Override
        public Object newInstance(Object parameter) {
          return new Pkcs7Cipher();
        }
      });
    }

    static final class Generator extends KeyGeneratorSpi {
      private String alias;

      @Override
      protected void engineInit(SecureRandom random) {
      }

      @Override
      protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
        // The alias comes from the Android key spec. The generated key is kept under that alias in
        // KEYS.
        alias = ((android.security.keystore.KeyGenParameterSpec) params).getKeystoreAlias();
      }

      @Override
      protected void engineInit(int keysize, SecureRandom random) {
      }

      @Override
      protected SecretKey engineGenerateKey() {
        // A 16-byte key, which makes this AES-128.
        SecretKey key = new SecretKeySpec(new byte[16], "AES");
        KEYS.put(alias, key);
        return key;
      }
    }

    static final class Store extends KeyStoreSpi {
      @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
      @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
      @Override public Certificate engineGetCertificate(String alias) { return null; }
      @Override public Date engineGetCreationDate(String alias) { return null; }
      /**
       * Only alias-to-key entries are kept. Certificates are ignored, and load and store do
       * nothing, so nothing persists beyond KEYS.
       */
      @Override public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { KEYS.put(a, k); }
      @Override public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { }
      @Override public void engineSetCertificateEntry(String a, Certificate c) { }
      @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
      @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
      @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
      @Override public int engineSize() { return KEYS.size(); }
      @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
      @Override public boolean engineIsCertificateEntry(String alias) { return false; }
      @Override public String engineGetCertificateAlias(Certificate c) { return null; }
      @Override public void engineStore(java.io.OutputStream s, char[] p) { }
      @Override public void engineLoad(java.io.InputStream s, char[] p) { }
    }

    /** PKCS7 padding of 16-byte blocks is PKCS5 padding: hands the work to the JDK's cipher. */
    static final class Pkcs7Cipher extends javax.crypto.CipherSpi {
      private Cipher cipher;

      private Cipher cipher() {
        try {
          // Created on first use and then reused, so init, update and doFinal all reach the same
          // JDK cipher.
          if (cipher == null) cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
          return cipher;
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }

      /**
       * Mode and padding are already fixed by the JDK transformation, so these calls are ignored.
       */
      @Override protected void engineSetMode(String mode) { }
      @Override protected void engineSetPadding(String padding) { }
      /**
       * The AES block size is 16 bytes.
       */
      @Override protected int engineGetBlockSize() { return 16; }
      @Override protected int engineGetOutputSize(int len) { return cipher().getOutputSize(len); }
      @Override protected byte[] engineGetIV() { return cipher().getIV(); }
      @Override protected java.security.AlgorithmParameters engineGetParameters() { return cipher().getParameters(); }

      @Override
      protected void engineInit(int mode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
        // This form has no parameters, so the JDK cipher chooses the IV when encrypting.
        // Decrypting in CBC mode needs the IV, passed through one of the other forms.
        cipher().init(mode, key, random);
      }

      @Override
      protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random)
          throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
        cipher().init(mode, key, params, random);
      }

      @Override
      protected void engineInit(int mode, Key key, java.security.AlgorithmParameters params, SecureRandom random)
          throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
        cipher().init(mode, key, params, random);
      }

      @Override protected byte[] engineUpdate(byte[] in, int off, int len) { return cipher().update(in, off, len); }

      @Override
      protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff)
          throws javax.crypto.ShortBufferException {
        return cipher().update(in, off, len, out, outOff);
      }

      @Override
      protected byte[] engineDoFinal(byte[] in, int off, int len)
          throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
        return cipher().doFinal(in, off, len);
      }

      @Override
      protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
          throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException,
          javax.crypto.BadPaddingException {
        return cipher().doFinal(in, off, len, out, outOff);
      }
    }
  }
}
