/*
 * Connects an app row's icon, lock icon and name views to a LockInfoViewHolder through required id
 * lookups, and unbind sets them back to null. The target field doubles as the bound flag: unbind
 * clears it first and throws if it is already null.
 */
package com.ralroza.applock.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.applock.R;

public class LockInfoAdapter$LockInfoViewHolder_ViewBinding implements Unbinder {
  private LockInfoAdapter.LockInfoViewHolder target;

  @UiThread
  public LockInfoAdapter$LockInfoViewHolder_ViewBinding(LockInfoAdapter.LockInfoViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing from the row or holds a
    // different view type.
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIcon'", ImageView.class);
    target.lockIcon = Utils.findRequiredViewAsType(source, R.id.lock_icon, "field 'lockIcon'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockInfoAdapter.LockInfoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appIcon = null;
    target.lockIcon = null;
    target.appName = null;
  }
}
