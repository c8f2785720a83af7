/*
 * Connects an ad row's views to an AdsViewHolder. The constructor looks up five views by id inside
 * the row's root and stores them in the holder's fields, and unbind sets those fields back to
 * null. Each lookup throws an exception naming the field if the id is absent or the view has a
 * different type.
 */
package com.ralroza.applock.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.ads.AdIconView;
import com.ralroza.applock.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class LockInfoAdapter$AdsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, which marks the bindings as cleared.
   */
  private LockInfoAdapter.AdsViewHolder target;

  @UiThread
  public LockInfoAdapter$AdsViewHolder_ViewBinding(LockInfoAdapter.AdsViewHolder target, View source) {
    this.target = target;

    target.unifiedNativeAdView = Utils.findRequiredViewAsType(source, R.id.native_app_install_ad_view, "field 'unifiedNativeAdView'", UnifiedNativeAdView.class);
    target.admobAppIcon = Utils.findRequiredViewAsType(source, R.id.admob_app_icon, "field 'admobAppIcon'", ImageView.class);
    target.fbAppIcon = Utils.findRequiredViewAsType(source, R.id.fb_app_icon, "field 'fbAppIcon'", AdIconView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
    target.adChoicesContainer = Utils.findRequiredViewAsType(source, R.id.ad_choices_container, "field 'adChoicesContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LockInfoAdapter.AdsViewHolder target = this.target;
    // A second call to unbind throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unifiedNativeAdView = null;
    target.admobAppIcon = null;
    target.fbAppIcon = null;
    target.appName = null;
    target.adChoicesContainer = null;
  }
}
