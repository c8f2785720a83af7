/*
 * Binder for ProfileAppSelector. The constructor fills five required fields and attaches a
 * debounced click listener to btn_save, keeping the button so that unbind can detach it. unbind
 * clears the fields and the listener, then runs the base unbind.
 */
package com.ralroza.applock.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.applock.R;

/**
 * Binds ProfileAppSelector's name field, app list and save button.
 */
public class ProfileAppSelector_ViewBinding extends BaseActivity_ViewBinding {
  private ProfileAppSelector target;

  private View viewBtnSave;

  @UiThread
  public ProfileAppSelector_ViewBinding(final ProfileAppSelector target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tilProfileName = Utils.findRequiredViewAsType(source, R.id.til_profile_name, "field 'tilProfileName'", TextInputLayout.class);
    target.etProfileName = Utils.findRequiredViewAsType(source, R.id.et_profile_name, "field 'etProfileName'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // btn_save is bound only to a method, so the activity holds no field for it, and the view is
    // kept here alone.
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'onSaveClicked'");
    viewBtnSave = view;
    // The debouncing listener ignores rapid repeat taps, so one quick double tap saves once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileAppSelector target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tilProfileName = null;
    target.etProfileName = null;
    target.recyclerView = null;
    target.progressBar = null;

    // Detaching the listener drops the button's reference to the activity.
    viewBtnSave.setOnClickListener(null);
    viewBtnSave = null;

    super.unbind();
  }
}
