/*
 * Wires the views of MainActivity's layout into its fields and click handlers, on top of the
 * bindings made by BaseActivity_ViewBinding. The constructor looks up each id in the source view.
 * It stores typed views into MainActivity fields and attaches a debouncing click listener that
 * calls the matching MainActivity method. Every clicked view is also kept in a private field here,
 * so unbind can later detach its listener. unbind nulls the activity fields, clears the listeners,
 * and then delegates to the base class. It may run once per binding.
 */
package com.ralroza.applock.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.applock.R;
import com.ralroza.applock.widget.MyViewPager;

public class MainActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * The activity being bound. It is set in the constructor and nulled at the start of unbind, and
   * that null is how a second unbind is detected.
   */
  private MainActivity target;

  /**
   * Each view* field holds a view that got a click listener. unbind needs these references because
   * several of those rows, such as nav_security_email, have no field on MainActivity.
   */
  private View viewNavFingerprint;

  private View viewNavShowPathLine;

  private View viewNavRemoveAds;

  private View viewFab;

  private View viewNavSecurityEmail;

  private View viewNavAdministrator;

  private View viewNavActivateLocker;

  private View viewNavVibrate;

  private View viewNavRateApp;

  private View viewNavMoreApp;

  private View viewNavChangePassword;

  private View viewNavTheme;

  private View viewNavPrivacyPolicy;

  /**
   * super runs first so the base bindings exist before these. Each findRequiredView call throws
   * IllegalStateException if the id is absent from source, and the quoted text names the field or
   * method in that message.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    super(target, source);

    this.target = target;

    // Reused scratch variable: each click-bound view passes through it before being saved in its
    // view* field.
    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.activateLockerSwitch = Utils.findRequiredViewAsType(source, R.id.nav_activate_locker_widget, "field 'activateLockerSwitch'", SwitchCompat.class);
    target.vibrateSwitch = Utils.findRequiredViewAsType(source, R.id.nav_vibrate_widget, "field 'vibrateSwitch'", SwitchCompat.class);
    target.showPathLineSwitch = Utils.findRequiredViewAsType(source, R.id.nav_show_path_line_widget, "field 'showPathLineSwitch'", SwitchCompat.class);
    target.fingerprintSwitch = Utils.findRequiredViewAsType(source, R.id.nav_fingerprint_widget, "field 'fingerprintSwitch'", SwitchCompat.class);
    target.administratorSwitch = Utils.findRequiredViewAsType(source, R.id.nav_administrator_widget, "field 'administratorSwitch'", SwitchCompat.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", MyViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The dividers are bound as plain View, so no type check is made on them.
    target.dividerFingerprint = Utils.findRequiredView(source, R.id.divider_fingerprint, "field 'dividerFingerprint'");
    target.dividerShowPathLine = Utils.findRequiredView(source, R.id.divider_show_path_line, "field 'dividerShowPathLine'");
    // The drawer row containers take the clicks, not the SwitchCompat widgets bound above.
    // Clicking the fingerprint row calls toggleFingerprint, and the switch is a separate field.
    view = Utils.findRequiredView(source, R.id.nav_fingerprint, "field 'navFingerprint' and method 'toggleFingerprint'");
    // castView checks the already-found view against LinearLayout and throws if the layout gives
    // it another type.
    target.navFingerprint = Utils.castView(view, R.id.nav_fingerprint, "field 'navFingerprint'", LinearLayout.class);
    viewNavFingerprint = view;
    // DebouncingOnClickListener drops a click that arrives while a previous debounced click is
    // still being handled, so a double tap calls toggleFingerprint once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleFingerprint();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_show_path_line, "field 'navShowPathLine' and method 'toggleShowPath'");
    target.navShowPathLine = Utils.castView(view, R.id.nav_show_path_line, "field 'navShowPathLine'", LinearLayout.class);
    viewNavShowPathLine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleShowPath();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_remove_ads, "field 'navRemoveAds' and method 'buyPremium'");
    // The field is a plain View, so the found view is assigned without a cast.
    target.navRemoveAds = view;
    viewNavRemoveAds = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyPremium();
      }
    });
    target.dividerRemoveAds = Utils.findRequiredView(source, R.id.divider_remove_ads, "field 'dividerRemoveAds'");
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClicked'");
    target.mFab = Utils.castView(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    viewFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClicked();
      }
    });
    // From here on the rows bind only a method, not a field. The saved view* reference is the only
    // handle unbind has to remove these listeners.
    view = Utils.findRequiredView(source, R.id.nav_security_email, "method 'onNavSecurityEmailClicked'");
    viewNavSecurityEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavSecurityEmailClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_administrator, "method 'toggleAdmin'");
    viewNavAdministrator = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleAdmin();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_activate_locker, "method 'toggleLock'");
    viewNavActivateLocker = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleLock();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_vibrate, "method 'toggleVibrate'");
    viewNavVibrate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleVibrate();
      }
    });
    // Five rows (rate app, more apps, change password, theme, privacy policy) share
    // onDrawerItemClick and pass the clicked view p0. The handler must tell them apart from that
    // view, for example by its id.
    view = Utils.findRequiredView(source, R.id.nav_rate_app, "method 'onDrawerItemClick'");
    viewNavRateApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrawerItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_more_app, "method 'onDrawerItemClick'");
    viewNavMoreApp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrawerItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_change_password, "method 'onDrawerItemClick'");
    viewNavChangePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrawerItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_theme, "method 'onDrawerItemClick'");
    viewNavTheme = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrawerItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_privacy_policy, "method 'onDrawerItemClick'");
    viewNavPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDrawerItemClick(p0);
      }
    });
  }

  /**
   * Releases everything the constructor bound. A second call throws IllegalStateException because
   * target is already null.
   */
  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The field is cleared before any other work, so even a failure further down leaves the
    // binding marked as released.
    this.target = null;

    // Nulling the activity's view fields stops the activity from holding the view hierarchy after
    // unbinding.
    target.drawerLayout = null;
    target.activateLockerSwitch = null;
    target.vibrateSwitch = null;
    target.showPathLineSwitch = null;
    target.fingerprintSwitch = null;
    target.administratorSwitch = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.toolbar = null;
    target.dividerFingerprint = null;
    target.dividerShowPathLine = null;
    target.navFingerprint = null;
    target.navShowPathLine = null;
    target.navRemoveAds = null;
    target.dividerRemoveAds = null;
    target.mFab = null;

    // Each listener captures target, so detaching it breaks the reference from the view back to
    // the activity.
    viewNavFingerprint.setOnClickListener(null);
    viewNavFingerprint = null;
    viewNavShowPathLine.setOnClickListener(null);
    viewNavShowPathLine = null;
    viewNavRemoveAds.setOnClickListener(null);
    viewNavRemoveAds = null;
    viewFab.setOnClickListener(null);
    viewFab = null;
    viewNavSecurityEmail.setOnClickListener(null);
    viewNavSecurityEmail = null;
    viewNavAdministrator.setOnClickListener(null);
    viewNavAdministrator = null;
    viewNavActivateLocker.setOnClickListener(null);
    viewNavActivateLocker = null;
    viewNavVibrate.setOnClickListener(null);
    viewNavVibrate = null;
    viewNavRateApp.setOnClickListener(null);
    viewNavRateApp = null;
    viewNavMoreApp.setOnClickListener(null);
    viewNavMoreApp = null;
    viewNavChangePassword.setOnClickListener(null);
    viewNavChangePassword = null;
    viewNavTheme.setOnClickListener(null);
    viewNavTheme = null;
    viewNavPrivacyPolicy.setOnClickListener(null);
    viewNavPrivacyPolicy = null;

    // The base class unbinds its own views last, after every MainActivity-specific binding is
    // gone.
    super.unbind();
  }
}
