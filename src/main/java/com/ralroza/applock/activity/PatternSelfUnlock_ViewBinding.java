/*
 * Connects PatternSelfUnlock's fields and click handlers to its layout, on top of
 * BaseActivity_ViewBinding. btn_more becomes both the btnMore field and the trigger for
 * onBtnMoreClicked, while btn_back only triggers onBtnBackClicked. The clicked views are kept here
 * so unbind can detach their listeners and then null the activity's fields.
 */
package com.ralroza.applock.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.applock.R;
import com.ralroza.applock.widget.LockPatternView;

public class PatternSelfUnlock_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Activity being bound. unbind nulls it and treats an already-null value as a second call.
   */
  private PatternSelfUnlock target;

  private View viewBtnMore;

  /**
   * Kept because btn_back has no field on the activity, yet unbind must still remove its listener.
   */
  private View viewBtnBack;

  @UiThread
  public PatternSelfUnlock_ViewBinding(final PatternSelfUnlock target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.ivFingerprint = Utils.findRequiredViewAsType(source, R.id.iv_fingerprint, "field 'ivFingerprint'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onBtnMoreClicked'");
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", ImageButton.class);
    viewBtnMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked button is passed through so onBtnMoreClicked can anchor its popup menu to
        // it.
        target.onBtnMoreClicked(p0);
      }
    });
    target.tvLockTip = Utils.findRequiredViewAsType(source, R.id.tv_lock_tip, "field 'tvLockTip'", TextView.class);
    target.lockPatternView = Utils.findRequiredViewAsType(source, R.id.lock_pattern_view, "field 'lockPatternView'", LockPatternView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBtnBackClicked'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PatternSelfUnlock target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.ivFingerprint = null;
    target.btnMore = null;
    target.tvLockTip = null;
    target.lockPatternView = null;

    // Detaching the listeners drops the views' references to the activity before the base class
    // unbinds its part.
    viewBtnMore.setOnClickListener(null);
    viewBtnMore = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;

    super.unbind();
  }
}
