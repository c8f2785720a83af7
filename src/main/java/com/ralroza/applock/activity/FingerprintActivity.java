/*
 * Ties FingerprintHelper to the activity lifecycle. The helper is created in onCreate with this
 * activity as its callback. onResume starts authenticate only when all three conditions hold, and
 * onPause always cancels. Subclasses override allowsFingerprint to opt out and override the three
 * empty callbacks to react to results.
 */
package com.ralroza.applock.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralroza.applock.helper.FingerprintHelper;
import com.ralroza.applock.helper.PreferenceHelper;

/**
 * Screen that can be unlocked by fingerprint. While resumed it listens for a finger when the
 * screen allows it, the "lock_fingerprint" preference (default true) is on and fingerprint is
 * available; the results reach the FingerprintCallback methods.
 */
public class FingerprintActivity extends BaseActivity implements FingerprintHelper.FingerprintCallback {
  private FingerprintHelper fingerprintHelper;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fingerprintHelper = new FingerprintHelper(this, this);
  }

  /**
   * Whether this screen listens for a fingerprint while resumed.
   */
  protected boolean allowsFingerprint() {
    // The default is true; a subclass returns false to keep this screen from listening.
    return true;
  }

  /**
   * Fingerprint can unlock: the hardware is there and a finger is enrolled.
   */
  protected boolean isFingerprintAvailable() {
    return fingerprintHelper.hasFingerprint();
  }

  /**
   * The device has fingerprint hardware, where a finger can be enrolled.
   */
  protected boolean hasFingerprintHardware() {
    return fingerprintHelper.isHardwareDetected();
  }

  protected void stopFingerprint() {
    fingerprintHelper.cancelAuthentication();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Checked on every resume, so a preference change takes effect the next time the screen comes
    // back.
    if (allowsFingerprint() && PreferenceHelper.getInstance(this).getBoolean("lock_fingerprint", true)
        && isFingerprintAvailable()) {
      fingerprintHelper.authenticate();
    }
  }

  @Override
  protected void onPause() {
    // Called on every pause, whether or not authenticate was started.
    stopFingerprint();
    super.onPause();
  }

  @Override
  public void onSucceeded() {
  }

  @Override
  public void onFailed() {
  }

  @Override
  public void onError() {
  }
}
