/*
 * Locks another app behind the same four-digit PIN pad and fingerprint flow as PinSelfUnlock.
 * onCreate reads the locked package from the lock_package_name extra and loads its label and icon.
 * That label, or the app name when it is missing, is the idle tip that both reset tasks restore. A
 * correct PIN or fingerprint match records the package through LockHelper and finishes. Back goes
 * home instead. Wrong PINs clear after half a second, and the fifth miss in a row offers the
 * forgot-password screen.
 */
package com.ralroza.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PackageFlags;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.widget.DialpadView;
import com.ralroza.applock.widget.PasscodeView;

public class PinUnlock extends FingerprintActivity implements DialpadView.OnButtonClickListener {
  @BindView(R.id.iv_fingerprint)
  ImageView ivFingerprint;
  @BindView(R.id.btn_more)
  ImageButton btnMore;
  @BindView(R.id.tv_lock_tip)
  TextView tvLockTip;
  @BindView(R.id.lock_icon)
  ImageView ivAppIcon;
  @BindView(R.id.passcode_view)
  PasscodeView passcodeView;
  @BindView(R.id.dialpad_view)
  DialpadView dialpadView;
  private StringBuilder passcodeInput = new StringBuilder();
  private Handler handler = new Handler();
  private String lockPackageName;
  /**
   * Stays null when the package lookup fails, in which case the tip falls back to the app name.
   */
  private String appLabel;
  private int wrongAttempts;
  private Runnable resetPasscodeTask = new Runnable() {
    @Override
    public void run() {
      passcodeInput = new StringBuilder();
      passcodeView.setSelectedCount(0);
      dialpadView.setBackspaceVisible(false);
      tvLockTip.setText(
          TextUtils.isEmpty(appLabel) ? getString(R.string.app_name) : appLabel
      );
    }
  };
  private Runnable fingerprintResetTask = new Runnable() {
    @Override
    public void run() {
      ivFingerprint.setColorFilter(0xff2d2f3a);
      tvLockTip.setText(
          TextUtils.isEmpty(appLabel) ? getString(R.string.app_name) : appLabel
      );
    }
  };

  /**
   * Unlike PinSelfUnlock, nothing is started here: the package is saved through LockHelper and the
   * lock screen finishes, showing whatever lies beneath it.
   */
  private void unlockSucceeded() {
    stopFingerprint();
    // Remove reset code if exist
    PreferenceHelper.getInstance(this).remove("reset_code");
    LockHelper.saveLastLoadPackageName(this, lockPackageName);
    finish();
  }

  /**
   * Both the system back key and btn_back land here. This override does not call super, so back
   * does not finish the lock screen.
   */
  @OnClick(R.id.btn_back)
  @Override
  public void onBackPressed() {
    LockHelper.goHome(this);
  }

  @OnClick(R.id.btn_more)
  void onBtnMoreClicked(View v) {
    PopupMenu popupMenu = new PopupMenu(PinUnlock.this, v);
    popupMenu.inflate(R.menu.unlock_popup);
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.action_forgot_password:
            startActivity(new Intent(PinUnlock.this, ForgotPassword.class));
            return true;
        }
        return false;
      }
    });
    popupMenu.show();
  }

  /**
   * Example: after taps 5, 0, 7 three dots show; a fourth tap makes the length 4 and the entry is
   * checked at once. Further taps are ignored until the entry is reset.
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
          // Dismissing the dialog resets the count, so it reappears only after five more misses.
          if (wrongAttempts == 5) {
            new AlertDialog.Builder(this)
                .setView(R.layout.dialog_forgot_password)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(PinUnlock.this, ForgotPassword.class));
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

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_lock_pin);
    // Read before the package lookup below, which depends on it.
    lockPackageName = getIntent().getStringExtra("lock_package_name");
    dialpadView.setOnButtonClickListener(this);
    ivFingerprint.setVisibility(
        PreferenceHelper.getInstance(this).getBoolean("lock_fingerprint", true)
            && isFingerprintAvailable()
            ? View.VISIBLE
            : View.GONE
    );
    btnMore.setVisibility(View.VISIBLE);
    // Any lookup failure, such as a package that is not found, is only logged. appLabel then stays
    // null and ivAppIcon keeps what the layout gave it.
    try {
      PackageManager pm = getPackageManager();
      ApplicationInfo info =
          pm.getApplicationInfo(lockPackageName, PackageFlags.UNINSTALLED_PACKAGES_FLAG);
      if (info != null) {
        appLabel = pm.getApplicationLabel(info).toString();
        ivAppIcon.setImageDrawable(pm.getApplicationIcon(info));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    tvLockTip.setText(TextUtils.isEmpty(appLabel) ? getString(R.string.app_name) : appLabel);
  }
}
