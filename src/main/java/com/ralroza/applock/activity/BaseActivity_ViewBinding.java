/*
 * ButterKnife binder for BaseActivity. The constructor fills bannerAds from the inflated view
 * tree, and unbind clears the field and marks the binder as used.
 */
package com.ralroza.applock.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralroza.applock.R;
import com.ralroza.firebase.ads.BannerAds;

/**
 * Binds the optional banner of BaseActivity; layouts without banner_ads leave it null.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // An optional lookup returns null rather than throwing for a missing id; the type check still
    // applies when the view exists.
    target.bannerAds = Utils.findOptionalViewAsType(source, R.id.banner_ads, "field 'bannerAds'", BannerAds.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerAds = null;
  }
}
