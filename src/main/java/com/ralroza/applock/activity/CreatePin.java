/*
 * A four-digit PIN is built tap by tap in passcodeInput. passcodeView's dot count and the
 * backspace button mirror its length. The fourth digit either stores firstPasscode, saves a
 * matching confirmation through LockHelper, or drops firstPasscode on a mismatch. Every outcome
 * except saving posts resetPasscodeTask on handler to empty the input, and onDestroy cancels a
 * pending reset.
 */
package com.ralroza.applock.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import butterknife.BindView;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.widget.DialpadView;
import com.ralroza.applock.widget.PasscodeView;

/**
 * New four-digit PIN: typed once, then again to confirm. On a match it is saved and the screen
 * finishes with RESULT_OK; a mismatch starts over.
 */
public class CreatePin extends BaseActivity implements DialpadView.OnButtonClickListener {
  @BindView(R.id.tv_lock_tip)
  TextView tvLockTip;
  @BindView(R.id.passcode_view)
  PasscodeView passcodeView;
  @BindView(R.id.dialpad_view)
  DialpadView dialpadView;
  /**
   * The digits typed so far; the length checks keep it at four or fewer.
   */
  private StringBuilder passcodeInput = new StringBuilder();
  /**
   * The first PIN, kept until the confirming one; null while the first is awaited.
   */
  private String firstPasscode;
  /**
   * Created in a field initializer during the activity's construction, so its looper is the main
   * thread's and the reset runs on the UI thread.
   */
  private Handler handler = new Handler();
  /**
   * Posted 500 ms after the fourth digit so the last dot stays visible before the input is cleared.
   */
  private Runnable resetPasscodeTask = new Runnable() {
    @Override
    public void run() {
      // A fresh builder brings the length back to 0, so onNumberClicked accepts taps again.
      passcodeInput = new StringBuilder();
      passcodeView.setSelectedCount(0);
      dialpadView.setBackspaceVisible(false);
    }
  };

  @Override
  public void onNumberClicked(int number) {
    // During the 500 ms before the reset the length stays 4, so taps are ignored.
    if (passcodeInput.length() < 4) {
      passcodeInput.append(number);
      passcodeView.setSelectedCount(passcodeInput.length());
      if (passcodeInput.length() == 4) {
        String passcode = passcodeInput.toString();
        if (firstPasscode == null) {
          firstPasscode = passcode;
          tvLockTip.setText(R.string.msg_enter_pin_again);
        } else if (firstPasscode.equals(passcode)) {
          LockHelper.savePasscode(this, passcode);
          setResult(RESULT_OK);
          finish();
          // Returns before the reset is posted, as the screen is finishing.
          return;
        } else {
          firstPasscode = null;
          tvLockTip.setText(R.string.msg_pin_not_match);
        }
        handler.postDelayed(resetPasscodeTask, 500L);
      }
    }
    // Backspace stays visible while any digit is held, including during the 500 ms wait.
    dialpadView.setBackspaceVisible(passcodeInput.length() > 0);
  }

  @Override
  public void onResetClicked() {

  }

  @Override
  public void onBackspaceClicked() {
    // A full four-digit input can't be shortened, so the pending reset always finds a complete
    // entry.
    if (passcodeInput.length() > 0 && passcodeInput.length() < 4) {
      passcodeInput.deleteCharAt(passcodeInput.length() - 1);
      passcodeView.setSelectedCount(passcodeInput.length());
    }
    dialpadView.setBackspaceVisible(passcodeInput.length() > 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_pin);
    tvLockTip.setText(R.string.msg_enter_new_pin);
    dialpadView.setOnButtonClickListener(this);
  }

  @Override
  protected void onDestroy() {
    // Removes a pending reset so it can't touch the views after the screen is gone.
    handler.removeCallbacks(resetPasscodeTask);
    super.onDestroy();
  }
}
