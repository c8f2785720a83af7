/*
 * Connects PinUnlock's bound fields, including the locked app's icon view, and its two click
 * handlers to the inflated layout, and clears them on unbind. Required lookups fail with the
 * quoted description when an id is missing.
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

public class PinUnlock_ViewBinding extends BaseActivity_ViewBinding {
  private PinUnlock target;

  private View viewBtnMore;

  private View viewBtnBack;

  @UiThread
  public PinUnlock_ViewBinding(final PinUnlock target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.ivFingerprint = Utils.findRequiredViewAsType(source, R.id.iv_fingerprint, "field 'ivFingerprint'", ImageView.class);
    // btn_more serves as both a field and a click target, so one lookup feeds both the cast into
    // btnMore and the listener stored in viewBtnMore.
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
    target.ivAppIcon = Utils.findRequiredViewAsType(source, R.id.lock_icon, "field 'ivAppIcon'", ImageView.class);
    target.passcodeView = Utils.findRequiredViewAsType(source, R.id.passcode_view, "field 'passcodeView'", PasscodeView.class);
    target.dialpadView = Utils.findRequiredViewAsType(source, R.id.dialpad_view, "field 'dialpadView'", DialpadView.class);
    // btn_back calls the overridden onBackPressed, so tapping it sends the user home just like the
    // system back key.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackPressed'");
    viewBtnBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local lets the fields be nulled after this.target is cleared, and a
    // repeated unbind throws instead of running twice.
    PinUnlock target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivFingerprint = null;
    target.btnMore = null;
    target.tvLockTip = null;
    target.ivAppIcon = null;
    target.passcodeView = null;
    target.dialpadView = null;

    viewBtnMore.setOnClickListener(null);
    viewBtnMore = null;
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;

    super.unbind();
  }
}
