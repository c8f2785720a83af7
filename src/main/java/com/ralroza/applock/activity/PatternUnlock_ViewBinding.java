/*
 * Connects PatternUnlock's fields and clicks to its layout, on top of BaseActivity_ViewBinding,
 * including lock_icon as ivAppIcon. btn_back calls the activity's overridden onBackPressed, so the
 * on-screen back button behaves like the system back key. Clicked views are kept so unbind can
 * detach their listeners, null the fields and then let the base class unbind.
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

public class PatternUnlock_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The bound activity. unbind clears it and throws IllegalStateException if it is already null.
   */
  private PatternUnlock target;

  private View viewBtnMore;

  /**
   * Needed because btn_back maps to a method only, with no activity field to reach it through.
   */
  private View viewBtnBack;

  @UiThread
  public PatternUnlock_ViewBinding(final PatternUnlock target, View source) {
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
        target.onBtnMoreClicked(p0);
      }
    });
    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.lock_icon, "field 'ivAppIcon'", ImageView.class);
    target.tvLockTip = Utils.findRequiredViewAsType(source, R.id.tv_lock_tip, "field 'tvLockTip'", TextView.class);
    target.lockPatternView = Utils.findRequiredViewAsType(source, R.id.lock_pattern_view, "field 'lockPatternView'", LockPatternView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackPressed'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This reaches PatternUnlock.onBackPressed, which goes home rather than finishing.
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    PatternUnlock target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing target first marks the binding released, so a repeated unbind throws instead of
    // running again.
    this.target = null;

    target.ivFingerprint = null;
    target.btnMore = null;
    target.ivAppIcon = null;
    target.tvLockTip = null;
    target.lockPatternView = null;

    // Removing the listeners breaks their captured references to the activity before super.unbind
    // releases the base bindings.
    viewBtnMore.setOnClickListener(null);
    viewBtnMore = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;

    super.unbind();
  }
}
