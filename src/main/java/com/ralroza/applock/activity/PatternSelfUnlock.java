/*
 * Pattern lock screen that guards the app itself. A correct pattern or a successful fingerprint
 * clears the stored reset code, opens MainActivity and finishes this screen. A wrong pattern shows
 * an error, marks the pattern wrong and clears it after 500 ms. Every fifth wrong attempt offers
 * the ForgotPassword screen. Fingerprint callbacks inherited from FingerprintActivity retint the
 * fingerprint icon, and a delayed runnable restores the icon and the prompt.
 */
package com.ralroza.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.widget.LockPatternView;

import java.util.List;

public class PatternSelfUnlock extends FingerprintActivity implements LockPatternView.PatternListener {
  /**
   * These fields are assigned by PatternSelfUnlock_ViewBinding and nulled by its unbind.
   */
  @BindView(R.id.btn_more)
  ImageButton btnMore;
  @BindView(R.id.tv_lock_tip)
  TextView tvLockTip;
  @BindView(R.id.lock_pattern_view)
  LockPatternView lockPatternView;
  @BindView(R.id.iv_fingerprint)
  ImageView ivFingerprint;
  /**
   * Counts wrong patterns since the forgot-password dialog was last dismissed.
   */
  private int failedAttempts;

  /**
   * Runs 500 ms after a wrong pattern. It skips clearing if the user has already started drawing
   * again, so a new attempt is not erased mid-stroke.
   */
  private Runnable resetPatternRunnable = new Runnable() {
    @Override
    public void run() {
      if (!lockPatternView.isPatternInProgress()) {
        lockPatternView.clearPattern();
        tvLockTip.setText(R.string.lockscreen_access_pattern_start);
      }
    }
  };

  /**
   * Returns the icon to its idle tint and the tip to the start prompt after a fingerprint failure
   * or error.
   */
  private Runnable fingerprintResetRunnable = new Runnable() {
    @Override
    public void run() {
      ivFingerprint.setColorFilter(Color.rgb(0x2D, 0x2F, 0x3A));
      tvLockTip.setText(R.string.lockscreen_access_pattern_start);
    }
  };

  @Override
  public void onPatternStart(List<LockPatternView.PatternCell> pattern) {
  }

  @Override
  public void onPatternCleared() {

  }

  @Override
  public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
    // LockHelper.checkGesture compares the drawn cells with the stored pattern, and unlocks on a
    // match.
    if (LockHelper.checkGesture(this, pattern)) {
      unlockAndOpenMain();
    } else {
      tvLockTip.setText(R.string.lock_need_to_unlock_wrong);
      lockPatternView.setDisplayMode(LockPatternView.DISPLAY_MODE_WRONG);
      lockPatternView.postDelayed(resetPatternRunnable, 500);
      // Pre-increment makes the dialog appear exactly on the fifth miss. Misses 1 to 4 only show
      // the error, miss 5 opens the dialog, and a sixth miss drawn while the dialog is up does not
      // reopen it.
      if (++failedAttempts == 5) {
        new AlertDialog.Builder(PatternSelfUnlock.this)
            .setView(R.layout.dialog_forgot_password)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(PatternSelfUnlock.this, ForgotPassword.class));
              }
            })
            .setNegativeButton(R.string.no, null)
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                // Any way of closing the dialog restarts the count, so it reappears only after
                // five more misses.
                failedAttempts = 0;
              }
            })
            .show();
      }
    }
  }

  @Override
  public void onPatternCellAdded() {
  }

  /**
   * Common exit for pattern and fingerprint success. It calls FingerprintActivity's
   * stopFingerprint and drops the "reset_code" preference before leaving.
   */
  private void unlockAndOpenMain() {
    stopFingerprint();
    PreferenceHelper.getInstance(this).remove("reset_code");
    startActivity(new Intent(PatternSelfUnlock.this, MainActivity.class));
    finish();
  }

  @Override
  public void onError() {
    // Shows the cannot-be-used text, but the reset posted below replaces it with the start prompt
    // after 500 ms. The icon is hidden at once.
    ivFingerprint.setColorFilter(Color.rgb(0xFE, 0x54, 0x79));
    tvLockTip.setText(R.string.fingerprint_cannot_be_used);
    // Removing the pending reset first keeps only one queued. Repeated failures restart the 500 ms
    // wait instead of stacking resets.
    ivFingerprint.removeCallbacks(fingerprintResetRunnable);
    ivFingerprint.postDelayed(fingerprintResetRunnable, 500);
    ivFingerprint.setVisibility(View.GONE);
  }

  @Override
  public void onSucceeded() {
    ivFingerprint.setColorFilter(Color.rgb(0xFF, 0xC2, 0x00));
    unlockAndOpenMain();
  }

  @Override
  public void onFailed() {
    ivFingerprint.setColorFilter(Color.rgb(0xFE, 0x54, 0x79));
    // Same tint and delayed reset as onError, but the icon stays visible and the tip text is left
    // unchanged.
    ivFingerprint.removeCallbacks(fingerprintResetRunnable);
    ivFingerprint.postDelayed(fingerprintResetRunnable, 500);
  }

  /**
   * Connected to btn_back by PatternSelfUnlock_ViewBinding, and performs the normal back
   * behaviour.
   */
  @OnClick
  void onBtnBackClicked() {
    onBackPressed();
  }

  @OnClick
  void onBtnMoreClicked(View v) {
    // The clicked more-button is the popup's anchor. Only the forgot-password item is handled, and
    // any other item returns false.
    PopupMenu popup = new PopupMenu(this, v);
    popup.inflate(R.menu.unlock_popup);
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.action_forgot_password:
            startActivity(new Intent(PatternSelfUnlock.this, ForgotPassword.class));
            return true;
        }
        return false;
      }
    });
    popup.show();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout is set before the bound fields are used below.
    setContentView(R.layout.activity_lock_pattern);

    tvLockTip.setText(R.string.lockscreen_access_pattern_start);

    lockPatternView.setOnPatternListener(this);
    // The fingerprint icon shows only when the "lock_fingerprint" preference (default true) is on
    // and isFingerprintAvailable() reports true.
    ivFingerprint.setVisibility(PreferenceHelper.getInstance(this).getBoolean("lock_fingerprint", true) && isFingerprintAvailable() ? View.VISIBLE : View.GONE);
    btnMore.setVisibility(View.VISIBLE);
  }
}
