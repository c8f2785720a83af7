/*
 * Binds the views of one profile row into a ProfileViewHolder's fields and clears them again. The
 * constructor looks up each required view by id in the inflated row and assigns it to the holder,
 * collecting the eight lock icons into a single list. unbind nulls the same fields and may run
 * only once per binding.
 */
package com.ralroza.applock.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.applock.R;

public class ProfileAdapter$ProfileViewHolder_ViewBinding implements Unbinder {
  private ProfileAdapter.ProfileViewHolder target;

  @UiThread
  public ProfileAdapter$ProfileViewHolder_ViewBinding(ProfileAdapter.ProfileViewHolder target,
      View source) {
    // The target is kept so unbind can reach it later, and a null target marks the binding as
    // already cleared.
    this.target = target;

    target.ivProfile = Utils.findRequiredViewAsType(source, R.id.iv_profile, "field 'ivProfile'", ImageView.class);
    target.btnMore = Utils.findRequiredViewAsType(source, R.id.btn_more, "field 'btnMore'", ImageButton.class);
    target.tvProfileName = Utils.findRequiredViewAsType(source, R.id.tv_profile_name, "field 'tvProfileName'", TextView.class);
    target.tvProfileDesc = Utils.findRequiredViewAsType(source, R.id.tv_profile_desc, "field 'tvProfileDesc'", TextView.class);
    // The list keeps the order iv_locked_1 to iv_locked_8, so index i in ivLocked is the slot the
    // adapter fills with the i-th locked app's icon.
    target.ivLocked = Utils.listOf(Utils.findRequiredViewAsType(source, R.id.iv_locked_1, "field 'ivLocked'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv_locked_2, "field 'ivLocked'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv_locked_3, "field 'ivLocked'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv_locked_4, "field 'ivLocked'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv_locked_5, "field 'ivLocked'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv_locked_6, "field 'ivLocked'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv_locked_7, "field 'ivLocked'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.iv_locked_8, "field 'ivLocked'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileAdapter.ProfileViewHolder target = this.target;
    // A second unbind finds target already null and throws rather than clearing a holder twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivProfile = null;
    target.btnMore = null;
    target.tvProfileName = null;
    target.tvProfileDesc = null;
    target.ivLocked = null;
  }
}
