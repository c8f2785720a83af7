/*
 * Binder for ForgotPassword. The constructor fills four required fields and attaches click
 * listeners to the two buttons, keeping those buttons so that unbind can remove the listeners.
 * unbind clears the fields, detaches the listeners, then runs the base unbind.
 */
package com.ralroza.applock.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.applock.R;

/**
 * Binds ForgotPassword's views; btn_send goes to onBtnSendClicked and btn_confirm to
 * onBtnConfirmClicked.
 */
public class ForgotPassword_ViewBinding extends BaseActivity_ViewBinding {
  private ForgotPassword target;

  private View viewBtnSend;

  private View viewBtnConfirm;

  @UiThread
  public ForgotPassword_ViewBinding(final ForgotPassword target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    // Looked up once as a plain View, so the same instance is cast into the field and receives the
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'onBtnSendClicked'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", Button.class);
    // Kept so that unbind can detach the listener from this exact view.
    viewBtnSend = view;
    // ButterKnife's debouncing listener ignores clicks that come in quick succession, so a double
    // tap runs onBtnSendClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnSendClicked();
      }
    });
    target.etResetCode = Utils.findRequiredViewAsType(source, R.id.et_reset_code, "field 'etResetCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onBtnConfirmClicked'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    viewBtnConfirm = view;
    // The same debouncing applies to the confirm button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnConfirmClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPassword target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvEmail = null;
    target.btnSend = null;
    target.etResetCode = null;
    target.btnConfirm = null;

    // Detaching the listeners drops the views' references to the activity.
    viewBtnSend.setOnClickListener(null);
    viewBtnSend = null;
    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;

    super.unbind();
  }
}
