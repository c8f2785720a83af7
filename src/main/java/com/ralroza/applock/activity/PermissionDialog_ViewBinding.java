/*
 * Wires PermissionDialog's OK button to its close method when the layout is bound, and detaches
 * that listener on unbind so the button no longer references the activity.
 */
package com.ralroza.applock.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.applock.R;

public class PermissionDialog_ViewBinding extends BaseActivity_ViewBinding {
  private PermissionDialog target;

  private View viewBtnOk;

  @UiThread
  public PermissionDialog_ViewBinding(final PermissionDialog target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_ok, "method 'close'");
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call fails fast instead of touching the already-cleared button.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;

    super.unbind();
  }
}
