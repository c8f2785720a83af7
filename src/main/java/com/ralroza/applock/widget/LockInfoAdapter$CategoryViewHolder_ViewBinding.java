/*
 * Connects a category header row's switch and label to a CategoryViewHolder by looking them up by
 * id in the constructor, and clears both fields in unbind, which throws if it is called a second
 * time.
 */
package com.ralroza.applock.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.applock.R;

public class LockInfoAdapter$CategoryViewHolder_ViewBinding implements Unbinder {
  private LockInfoAdapter.CategoryViewHolder target;

  @UiThread
  public LockInfoAdapter$CategoryViewHolder_ViewBinding(LockInfoAdapter.CategoryViewHolder target,
      View source) {
    this.target = target;

    // Throws, naming the field, if the row lacks this id or the view there is not a SwitchCompat.
    target.lockCategory = Utils.findRequiredViewAsType(source, R.id.sc_lock_category, "field 'lockCategory'", SwitchCompat.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'category'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockInfoAdapter.CategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lockCategory = null;
    target.category = null;
  }
}
