/*
 * Shows a four-digit PIN pad, with optional fingerprint, that must be passed before this app's
 * MainActivity opens. Digit taps fill passcodeInput and are checked with LockHelper once four are
 * entered. A correct PIN or a fingerprint match both go through unlockSucceeded. A wrong PIN posts
 * resetPasscodeTask to clear the entry after half a second, and the fifth miss in a row offers the
 * forgot-password screen.
 */
package com.ralroza.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ralroza.applock.widget.DialpadView;
import com.ralroza.applock.widget.PasscodeView;

public class PinSelfUnlock extends FingerprintActivity implements DialpadView.OnButtonClickListener {
  @BindView(R.id.iv_fingerprint)
  ImageView ivFingerprint;
  @BindView(R.id.btn_more)
  ImageButton btnMore;
  @BindView(R.id.tv_lock_tip)
  TextView tvLockTip;
  @BindView(R.id.passcode_view)
  PasscodeView passcodeView;
  @BindView(R.id.dialpad_view)
  DialpadView dialpadView;
  private StringBuilder passcodeInput = new StringBuilder();
  /**
   * Counts wrong PINs since start or since the forgot-password dialog was last dismissed; the
   * dialog appears only when the count reaches exactly 5.
   */
  private int wrongAttempts;
  private Handler handler = new Handler();
  /**
   * Posted half a second after a wrong PIN, so the wrong-PIN message and the four filled dots stay
   * visible briefly before the input, dots, backspace and tip are reset.
   */
  private Runnable resetPasscodeTask = new Runnable() {
    @Override
    public void run() {
      passcodeInput = new StringBuilder();
      passcodeView.setSelectedCount(0);
      dialpadView.setBackspaceVisible(false);
      tvLockTip.setText(R.string.lockscreen_access_pin_start);
    }
  };
  /**
   * Restores the fingerprint icon's tint and the start prompt after a failed or unusable scan.
   */
  private Runnable fingerprintResetTask = new Runnable() {
    @Override
    public void run() {
      ivFingerprint.setColorFilter(0xff2d2f3a);
      tvLockTip.setText(R.string.lockscreen_access_pin_start);
    }
  };

  /**
   * Shared by a correct PIN and a fingerprint match. Calling finish after starting MainActivity
   * takes this screen off the back stack, so back from MainActivity does not return to the pad.
   */
  private void unlockSucceeded() {
    stopFingerprint();
    // Remove reset code if exist
    PreferenceHelper.getInstance(this).remove("reset_code");
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  @OnClick(R.id.btn_back)
  void onBtnBackClick() {
    onBackPressed();
  }

  /**
   * Only the forgot-password item is handled; any other item returns false and is left unconsumed.
   */
  @OnClick(R.id.btn_more)
  void onBtnMoreClicked(View v) {
    PopupMenu popupMenu = new PopupMenu(PinSelfUnlock.this, v);
    popupMenu.inflate(R.menu.unlock_popup);
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.action_forgot_password:
            startActivity(new Intent(PinSelfUnlock.this, ForgotPassword.class));
            return true;
        }
        return false;
      }
    });
    popupMenu.show();
  }

  /**
   * Taps after the fourth digit are ignored. Example: after 1, 2, 3 the pad shows three dots;
   * tapping 4 makes the length 4, so "1234" is checked at once.
   */
  @Override
  public void onNumberClicked(int number) {
    if (passcodeInput.length() < 4) {
      passcodeInput.append(number);
      passcodeView.setSelectedCount(passcodeInput.length());
      if (passcodeInput.length() == 4) {
        if (LockHelper.checkPasscode(this, passcodeInput.toString())) unlockSucceeded();
        else {
          tvLockTip.setText(R.string.lock_need_to_unlock_wrong);
          handler.postDelayed(resetPasscodeTask, 500L);
          wrongAttempts++;
          // The dismiss listener resets the counter, so after the dialog closes another five
          // misses are needed to show it again.
          if (wrongAttempts == 5) {
            new AlertDialog.Builder(this)
                .setView(R.layout.dialog_forgot_password)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(PinSelfUnlock.this, ForgotPassword.class));
                  }
                })
                .setNegativeButton(R.string.no, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
                    wrongAttempts = 0;
                  }
                })
                .show();
          }
        }
      }
    }
    // Runs on every tap, so backspace stays visible after a full wrong entry until the reset task
    // hides it.
    dialpadView.setBackspaceVisible(passcodeInput.length() > 0);
  }

  @Override
  public void onResetClicked() {

  }

  @Override
  public void onBackspaceClicked() {
    if (passcodeInput.length() > 0) {
      passcodeInput.deleteCharAt(passcodeInput.length() - 1);
      passcodeView.setSelectedCount(passcodeInput.length());
    }
    dialpadView.setBackspaceVisible(passcodeInput.length() > 0);
  }

  @Override
  public void onError() {
    // The icon is hidden because the sensor cannot be used, but the delayed reset of tint and
    // message still runs.
    ivFingerprint.setColorFilter(0xfffe5479);
    tvLockTip.setText(R.string.fingerprint_cannot_be_used);
    // Removing before posting leaves at most one pending reset, so repeated failures restart the
    // half-second delay.
    ivFingerprint.removeCallbacks(fingerprintResetTask);
    ivFingerprint.postDelayed(fingerprintResetTask, 500L);
    ivFingerprint.setVisibility(View.GONE);
  }

  @Override
  public void onSucceeded() {
    ivFingerprint.setColorFilter(0xffffc200);
    unlockSucceeded();
  }

  @Override
  public void onFailed() {
    ivFingerprint.setColorFilter(0xfffe5479);
    ivFingerprint.removeCallbacks(fingerprintResetTask);
    ivFingerprint.postDelayed(fingerprintResetTask, 500L);
  }

  /**
   * The fingerprint icon shows only if the lock_fingerprint preference, which defaults to true, is
   * on and fingerprint is available.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lock_pin);
    dialpadView.setOnButtonClickListener(this);
    tvLockTip.setText(R.string.lockscreen_access_pin_start);
    ivFingerprint.setVisibility(
        PreferenceHelper.getInstance(this).getBoolean("lock_fingerprint", true)
            && isFingerprintAvailable()
            ? View.VISIBLE
            : View.GONE
    );
    btnMore.setVisibility(View.VISIBLE);
  }
}
