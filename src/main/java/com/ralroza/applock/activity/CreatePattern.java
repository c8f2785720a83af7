/*
 * Two-step pattern setup driven by LockPatternView callbacks. onPatternDetected moves between
 * "waiting for the first drawing" and "waiting for the confirmation", and firstPattern holds that
 * state. showWrong marks an error and schedules clearPatternRunnable. onPatternStart cancels a
 * pending clear so that a drawing just begun is not wiped.
 */
package com.ralroza.applock.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;

/**
 * New pattern: drawn once (at least 4 cells), then again to confirm. On a match it is saved and
 * the screen finishes with RESULT_OK; a mismatch starts over.
 */
public class CreatePattern extends BaseActivity implements LockPatternView.PatternListener {
  @BindView(R.id.tv_lock_tip)
  TextView tvLockTip;
  @BindView(R.id.lock_pattern_view)
  LockPatternView lockPatternView;
  /**
   * The first drawing, kept until the confirming one; null while the first is awaited.
   */
  private List<LockPatternView.PatternCell> firstPattern;

  /**
   * Runs 500 ms after showWrong, through the view's message queue.
   */
  private Runnable clearPatternRunnable = new Runnable() {
    @Override
    public void run() {
      // The clear is skipped if the user has already started the next drawing.
      if (!lockPatternView.isPatternInProgress()) {
        lockPatternView.clearPattern();
      }
    }
  };

  @Override
  public void onPatternStart(List<LockPatternView.PatternCell> pattern) {
    // Drops a clear still pending from showWrong, so the new drawing is kept.
    lockPatternView.removeCallbacks(clearPatternRunnable);
  }

  @Override
  public void onPatternCleared() {

  }

  @Override
  public void onPatternCellAdded() {
  }

  @Override
  public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
    if (firstPattern == null) {
      // Example: a three-cell drawing is refused, and firstPattern stays null, so the next drawing
      // again counts as the first.
      if (pattern.size() < 4) {
        showWrong(R.string.msg_pattern_too_short);
        return;
      }
      // Copied, since the view reuses its list for the next drawing.
      firstPattern = new ArrayList<>(pattern);
      tvLockTip.setText(R.string.msg_draw_pattern_again);
      lockPatternView.clearPattern();
    } else if (LockHelper.patternToString(firstPattern).equals(LockHelper.patternToString(pattern))) {
      LockHelper.saveGesture(this, pattern);
      setResult(RESULT_OK);
      finish();
    } else {
      // On a mismatch both drawings are discarded, and the user starts again from the first.
      firstPattern = null;
      showWrong(R.string.msg_pattern_not_match);
    }
  }

  private void showWrong(int messageId) {
    tvLockTip.setText(messageId);
    lockPatternView.setDisplayMode(LockPatternView.DISPLAY_MODE_WRONG);
    // The view shows the wrong state for 500 ms before the clear.
    lockPatternView.postDelayed(clearPatternRunnable, 500);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_pattern);
    tvLockTip.setText(R.string.msg_draw_new_pattern);
    lockPatternView.setOnPatternListener(this);
  }
}
