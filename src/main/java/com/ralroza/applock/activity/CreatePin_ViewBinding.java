/*
 * Binder for CreatePin. After the base class binds the banner, the constructor fills the tip, the
 * dots and the dial pad as required views. unbind clears the three fields and then runs the base
 * unbind.
 */
package com.ralroza.applock.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralroza.applock.R;
import com.ralroza.applock.widget.DialpadView;
import com.ralroza.applock.widget.PasscodeView;

/**
 * Binds CreatePin's tip, PIN dots and dial pad.
 */
public class CreatePin_ViewBinding extends BaseActivity_ViewBinding {
  private CreatePin target;

  @UiThread
  public CreatePin_ViewBinding(CreatePin target, View source) {
    // super runs first, so bannerAds is bound before this class's fields.
    super(target, source);

    this.target = target;

    // Required lookups throw on a missing id or a wrong type, so CreatePin uses these three fields
    // without null checks.
    target.tvLockTip = Utils.findRequiredViewAsType(source, R.id.tv_lock_tip, "field 'tvLockTip'", TextView.class);
    target.passcodeView = Utils.findRequiredViewAsType(source, R.id.passcode_view, "field 'passcodeView'", PasscodeView.class);
    target.dialpadView = Utils.findRequiredViewAsType(source, R.id.dialpad_view, "field 'dialpadView'", DialpadView.class);
  }

  @Override
  public void unbind() {
    CreatePin target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target makes a repeated unbind throw here before the base one is reached.
    this.target = null;

    target.tvLockTip = null;
    target.passcodeView = null;
    target.dialpadView = null;

    // The base unbind runs last and clears bannerAds.
    super.unbind();
  }
}
