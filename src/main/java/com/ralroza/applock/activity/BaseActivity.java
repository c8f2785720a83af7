/*
 * Lifecycle base shared by the app's screens. onCreate registers the screen with LockHelper and
 * creates the interstitial helper before any subclass code runs. The setContentView(int) override
 * binds @BindView fields, so a subclass must use that overload. The resume, pause and destroy
 * hooks forward to the banner when the layout has one. onDestroy releases both ads before it
 * untracks the screen.
 */
package com.ralroza.applock.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.firebase.ads.BannerAds;
import com.ralroza.firebase.ads.InterstitialAds;

/**
 * Base of the app's screens: binds the views of the layout given to setContentView, is tracked by
 * LockHelper while it lives, and owns an interstitial ad and the banner of layouts that hold one.
 */
public class BaseActivity extends AppCompatActivity {
  /**
   * Null whenever the bound layout has no banner_ads view; every banner method checks for that.
   */
  @Nullable
  @BindView(R.id.banner_ads)
  BannerAds bannerAds;
  private InterstitialAds interstitialAds;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LockHelper.trackActivity(this);
    // Created in onCreate before the subclass body runs, so a subclass can call showInterstitialAd
    // or requestAd from its own onCreate.
    interstitialAds = new InterstitialAds(this);
  }

  @Override
  public void setContentView(@LayoutRes int layoutResID) {
    super.setContentView(layoutResID);
    // Binding right after inflation makes subclass fields usable as soon as setContentView
    // returns. Only this overload binds.
    ButterKnife.bind(this);
  }

  /**
   * Shows an interstitial when one may be shown, then runs the listener: with false at once when
   * none is shown, with true once the shown ad closes. A null listener only shows the ad.
   */
  public void showInterstitialAd(@Nullable InterstitialAds.InterstitialListener listener) {
    interstitialAds.show(listener);
  }

  /**
   * Shows or hides the banner, if the layout has one.
   */
  public void setAdsVisible(boolean visible) {
    if (bannerAds != null) {
      bannerAds.setShowAds(visible);
    }
  }

  /**
   * Starts loading the next interstitial.
   */
  public void requestAd() {
    interstitialAds.loadInterstitial();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (bannerAds != null) {
      bannerAds.resume();
    }
  }

  @Override
  protected void onPause() {
    // The banner is paused before the framework's onPause, the reverse of the order in onResume.
    if (bannerAds != null) {
      bannerAds.pause();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (bannerAds != null) {
      bannerAds.destroy();
    }
    interstitialAds.destroy();
    // Untracked last, after the ads are released, so LockHelper counts the screen until its
    // destruction.
    LockHelper.untrackActivity(this);
    super.onDestroy();
  }
}
