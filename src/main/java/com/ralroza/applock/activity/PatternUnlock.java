/*
 * Pattern lock screen shown over another app, named by the "lock_package_name" extra. The screen
 * shows that app's icon and label when the package can be found. A correct pattern or a successful
 * fingerprint clears the reset code, records the package through
 * LockHelper.saveLastLoadPackageName and finishes. A wrong pattern shows an error and clears after
 * 500 ms, and every fifth wrong attempt offers ForgotPassword. Back, both the system key and
 * btn_back, sends the user home instead of closing this screen.
 */
package com.ralroza.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.ralroza.applock.widget.LockPatternView;

import java.util.List;

public class PatternUnlock extends FingerprintActivity implements LockPatternView.PatternListener {
  @BindView(R.id.btn_more)
  ImageButton btnMore;
  @BindView(R.id.tv_lock_tip)
  TextView tvLockTip;
  @BindView(R.id.lock_pattern_view)
  LockPatternView lockPatternView;
  @BindView(R.id.lock_icon)
  ImageView ivAppIcon;
  @BindView(R.id.iv_fingerprint)
  ImageView ivFingerprint;
  /**
   * Package being guarded, read from the intent. It is recorded on unlock and may be null if the
   * extra is absent.
   */
  private String lockPackageName;
  /**
   * Stays null when the package lookup fails. Every tip reset then falls back to the app_name
   * string.
   */
  private String appLabel;
  private int failedAttempts;
  /**
   * Runs 500 ms after a wrong pattern, and does nothing to a pattern the user has already started
   * again. It restores the app label as the tip.
   */
  private Runnable resetPatternRunnable = new Runnable() {
    @Override
    public void run() {
      if (!lockPatternView.isPatternInProgress()) {
        lockPatternView.clearPattern();
        tvLockTip.setText(TextUtils.isEmpty(appLabel) ? getString(R.string.app_name) : appLabel);
      }
    }
  };

  /**
   * Resets the fingerprint icon tint and puts the app label, or app_name, back in the tip.
   */
  private Runnable fingerprintResetRunnable = new Runnable() {
    @Override
    public void run() {
      ivFingerprint.setColorFilter(Color.rgb(0x2D, 0x2F, 0x3A));
      tvLockTip.setText(TextUtils.isEmpty(appLabel) ? getString(R.string.app_name) : appLabel);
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
    if (LockHelper.checkGesture(this, pattern)) {
      unlockAndFinish();
    } else {
      tvLockTip.setText(R.string.lock_need_to_unlock_wrong);
      lockPatternView.setDisplayMode(LockPatternView.DISPLAY_MODE_WRONG);
      lockPatternView.postDelayed(resetPatternRunnable, 500);
      // Pre-increment shows the dialog exactly on the fifth wrong pattern. Dismissing it sets the
      // count to zero, so the next dialog needs five more misses.
      if (++failedAttempts == 5) {
        new AlertDialog.Builder(PatternUnlock.this)
                .setView(R.layout.dialog_forgot_password)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(PatternUnlock.this, ForgotPassword.class));
                  }
                })
                .setNegativeButton(R.string.no, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                  @Override
                  public void onDismiss(DialogInterface dialog) {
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
   * Shared success path for pattern and fingerprint. It stops the fingerprint listening from
   * FingerprintActivity, deletes "reset_code", saves lockPackageName through LockHelper, then
   * finishes.
   */
  private void unlockAndFinish() {
    stopFingerprint();
    PreferenceHelper.getInstance(this).remove("reset_code");
    LockHelper.saveLastLoadPackageName(this, lockPackageName);
    finish();
  }

  @Override
  public void onError() {
    // The error text lasts only until the reset posted 500 ms later replaces it with the label.
    // The icon is hidden immediately.
    ivFingerprint.setColorFilter(Color.rgb(0xFE, 0x54, 0x79));
    tvLockTip.setText(R.string.fingerprint_cannot_be_used);
    // Only one reset stays queued, so repeated fingerprint events restart the 500 ms delay instead
    // of stacking.
    ivFingerprint.removeCallbacks(fingerprintResetRunnable);
    ivFingerprint.postDelayed(fingerprintResetRunnable, 500);
    ivFingerprint.setVisibility(View.GONE);
  }

  @Override
  public void onSucceeded() {
    ivFingerprint.setColorFilter(Color.rgb(0xFF, 0xC2, 0x00));
    unlockAndFinish();
  }

  @Override
  public void onFailed() {
    ivFingerprint.setColorFilter(Color.rgb(0xFE, 0x54, 0x79));
    ivFingerprint.removeCallbacks(fingerprintResetRunnable);
    ivFingerprint.postDelayed(fingerprintResetRunnable, 500);
  }

  /**
   * PatternUnlock_ViewBinding also connects btn_back to this method. Both back paths therefore
   * call LockHelper.goHome instead of finishing the activity.
   */
  @OnClick
  @Override
  public void onBackPressed() {
    LockHelper.goHome(this);
  }

  @OnClick
  void onBtnMoreClicked(View v) {
    // The popup is anchored to the clicked more-button. Only the forgot-password item is handled,
    // and others return false.
    PopupMenu popup = new PopupMenu(this, v);
    popup.inflate(R.menu.unlock_popup);
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.action_forgot_password:
            startActivity(new Intent(PatternUnlock.this, ForgotPassword.class));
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
    setContentView(R.layout.activity_lock_pattern);

    // Read before the lookup below, which uses it as the package to describe.
    lockPackageName = getIntent().getStringExtra("lock_package_name");

    lockPatternView.setOnPatternListener(this);
    ivFingerprint.setVisibility(PreferenceHelper.getInstance(this).getBoolean("lock_fingerprint", true) && isFingerprintAvailable() ? View.VISIBLE : View.GONE);
    btnMore.setVisibility(View.VISIBLE);

    try {
      PackageManager pm = getPackageManager();
      // Looks the package up with PackageFlags.UNINSTALLED_PACKAGES_FLAG. An unknown package
      // throws NameNotFoundException, which is caught so the screen still opens with the default
      // icon and the app_name tip.
      ApplicationInfo ai = pm.getApplicationInfo(lockPackageName, PackageFlags.UNINSTALLED_PACKAGES_FLAG);
      if (ai != null) {
        appLabel = pm.getApplicationLabel(ai).toString();
        ivAppIcon.setImageDrawable(pm.getApplicationIcon(ai));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // TextUtils.isEmpty treats both null and "" as missing, so a failed lookup or an empty label
    // shows app_name.
    tvLockTip.setText(TextUtils.isEmpty(appLabel) ? getString(R.string.app_name) : appLabel);
  }
}
