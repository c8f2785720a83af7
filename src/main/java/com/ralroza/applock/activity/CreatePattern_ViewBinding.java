/*
 * Binder for CreatePattern. The base class binds the optional banner first, then the tip and the
 * pattern view are looked up as required views. unbind clears these two fields before it hands
 * over to the base unbind.
 */
package com.ralroza.applock.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.ralroza.applock.R;
import com.ralroza.applock.widget.LockPatternView;

/**
 * Binds CreatePattern's tip and pattern view.
 */
public class CreatePattern_ViewBinding extends BaseActivity_ViewBinding {
  private CreatePattern target;

  @UiThread
  public CreatePattern_ViewBinding(CreatePattern target, View source) {
    // super runs first, so bannerAds is bound before this class's fields.
    super(target, source);

    this.target = target;

    // A required lookup throws when the layout lacks the id or the type differs, so CreatePattern
    // uses these fields without null checks.
    target.tvLockTip = Utils.findRequiredViewAsType(source, R.id.tv_lock_tip, "field 'tvLockTip'", TextView.class);
    target.lockPatternView = Utils.findRequiredViewAsType(source, R.id.lock_pattern_view, "field 'lockPatternView'", LockPatternView.class);
  }

  @Override
  public void unbind() {
    CreatePattern target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target makes a repeated unbind throw, here before the base one would.
    this.target = null;

    target.tvLockTip = null;
    target.lockPatternView = null;

    // The base unbind runs last and clears bannerAds.
    super.unbind();
  }
}
