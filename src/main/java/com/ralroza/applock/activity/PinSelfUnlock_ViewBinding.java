/*
 * Connects PinSelfUnlock's bound fields and click handlers to views in the inflated layout, and
 * undoes both on unbind. Each required lookup fails with the quoted description when an id is
 * missing, so a layout mismatch shows up at bind time instead of as a null field later.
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
import com.ralroza.applock.widget.DialpadView;
import com.ralroza.applock.widget.PasscodeView;

public class PinSelfUnlock_ViewBinding extends BaseActivity_ViewBinding {
  private PinSelfUnlock target;

  private View viewBtnMore;

  private View viewBtnBack;

  @UiThread
  public PinSelfUnlock_ViewBinding(final PinSelfUnlock target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.ivFingerprint = Utils.findRequiredViewAsType(source, R.id.iv_fingerprint, "field 'ivFingerprint'", ImageView.class);
    // btn_more is both a field and a click target, so one lookup feeds the cast into btnMore and
    // the listener kept in viewBtnMore for unbind.
    view = Utils.findRequiredView(source, R.id.btn_more, "field 'btnMore' and method 'onBtnMoreClicked'");
    target.btnMore = Utils.castView(view, R.id.btn_more, "field 'btnMore'", ImageButton.class);
    viewBtnMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnMoreClicked(v);
      }
    });
    target.tvLockTip = Utils.findRequiredViewAsType(source, R.id.tv_lock_tip, "field 'tvLockTip'", TextView.class);
    target.passcodeView = Utils.findRequiredViewAsType(source, R.id.passcode_view, "field 'passcodeView'", PasscodeView.class);
    target.dialpadView = Utils.findRequiredViewAsType(source, R.id.dialpad_view, "field 'dialpadView'", DialpadView.class);
    // btn_back is only a click target, so no field is set; viewBtnBack keeps it so unbind can
    // detach the listener.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBtnBackClick'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the fields be nulled after this.target is cleared, and a second call
    // throws because target is already null.
    PinSelfUnlock target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivFingerprint = null;
    target.btnMore = null;
    target.tvLockTip = null;
    target.passcodeView = null;
    target.dialpadView = null;

    viewBtnMore.setOnClickListener(null);
    viewBtnMore = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;

    super.unbind();
  }
}
