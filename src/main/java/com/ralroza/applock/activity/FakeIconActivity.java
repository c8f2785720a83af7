/*
 * Lets the user pick which of three launcher entries shows the app: a default one, a calculator
 * and a compass. Each switch, when checked, stores its own view id under "theme_bg" through
 * PreferenceHelper. While the activity is started it listens for preference changes. The change
 * handler reads the stored id back, syncs the three switches, and enables the matching launcher
 * component while disabling the other two. onCreate restores the switches from the same stored id
 * before any switch listener is attached.
 */
package com.ralroza.applock.activity;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CompoundButton;

import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.PreferenceHelper;

public class FakeIconActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  public CompoundButton defaultButton;
  public CompoundButton calculatorButton;
  public CompoundButton compassButton;
  /**
   * Created lazily by showLoading and reused afterwards; null until the first icon switch.
   */
  public AlertDialog loadingDialog;

  /**
   * Only a check writes the preference and unchecks are ignored. So when the change handler
   * unchecks the other two switches, their listeners store nothing and cause no second change.
   */
  private void onDefaultIconChecked(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      PreferenceHelper.getInstance(this).putInt("theme_bg", R.id.sc_icon_default);
    }
  }

  private void onCalculatorIconChecked(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      PreferenceHelper.getInstance(this).putInt("theme_bg", R.id.sc_icon_calculator);
    }
  }

  private void onCompassIconChecked(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
      PreferenceHelper.getInstance(this).putInt("theme_bg", R.id.sc_icon_compass);
    }
  }

  public final void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  public final void showLoading() {
    // The dialog is built once and reused. It is not cancellable: it stays up while the launcher
    // entries are switched and is dismissed once they are.
    if (loadingDialog == null) {
      loadingDialog = new AlertDialog.Builder(this)
          .setView(R.layout.dialog_loading)
          .setCancelable(false)
          .create();
    }
    // show is skipped while the dialog is already up, so two calls in a row show it once.
    if (!loadingDialog.isShowing()) {
      loadingDialog.show();
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fake_icon);
    defaultButton = findViewById(R.id.sc_icon_default);
    calculatorButton = findViewById(R.id.sc_icon_calculator);
    compassButton = findViewById(R.id.sc_icon_compass);
    // The stored value is a view id, defaulting to the default switch's id when nothing is stored.
    // A value matching none of the three cases leaves the switches as the layout set them.
    switch (PreferenceHelper.getInstance(this).getInt("theme_bg", R.id.sc_icon_default)) {
      case R.id.sc_icon_default:
        defaultButton.setChecked(true);
        calculatorButton.setChecked(false);
        compassButton.setChecked(false);
        break;
      case R.id.sc_icon_calculator:
        defaultButton.setChecked(false);
        calculatorButton.setChecked(true);
        compassButton.setChecked(false);
        break;
      case R.id.sc_icon_compass:
        defaultButton.setChecked(false);
        calculatorButton.setChecked(false);
        compassButton.setChecked(true);
        break;
    }

    // Listeners are attached only after the restore above, so restoring the checked state does not
    // write the preference back.
    defaultButton.setOnCheckedChangeListener(this::onDefaultIconChecked);
    calculatorButton.setOnCheckedChangeListener(this::onCalculatorIconChecked);
    compassButton.setOnCheckedChangeListener(this::onCompassIconChecked);

  }

  @Override
  public void onDestroy() {
    // The dialog is dismissed before the window goes away, so it is not left attached to a
    // destroyed activity.
    dismissLoading();
    super.onDestroy();
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    PackageManager pm = getPackageManager();
    // Enable only the launcher alias that matches the chosen icon
    switch (PreferenceHelper.getInstance(this).getInt(key, R.id.sc_icon_default)) {
      case R.id.sc_icon_default:
        // Setting the switches here keeps them in step with the stored choice even when it was
        // written elsewhere.
        defaultButton.setChecked(true);
        calculatorButton.setChecked(false);
        compassButton.setChecked(false);
        showLoading();
        // DONT_KILL_APP applies the component state change without stopping the app's process. The
        // same pattern repeats in every case, with exactly one of the three components left
        // enabled.
        pm.setComponentEnabledSetting(new ComponentName(FakeIconActivity.this,
            "com.ralroza.applock.activity.Splash"),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(FakeIconActivity.this,
                "com.ralroza.applock.activity.SplashCalculator"),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(FakeIconActivity.this,
                "com.ralroza.applock.activity.SplashCompass"),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
        break;
      case R.id.sc_icon_calculator:
        defaultButton.setChecked(false);
        calculatorButton.setChecked(true);
        compassButton.setChecked(false);
        showLoading();
        pm.setComponentEnabledSetting(new ComponentName(FakeIconActivity.this,
                "com.ralroza.applock.activity.Splash"),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(FakeIconActivity.this,
                "com.ralroza.applock.activity.SplashCalculator"),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(FakeIconActivity.this,
                "com.ralroza.applock.activity.SplashCompass"),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
        break;
      case R.id.sc_icon_compass:
        defaultButton.setChecked(false);
        calculatorButton.setChecked(false);
        compassButton.setChecked(true);
        showLoading();
        pm.setComponentEnabledSetting(new ComponentName(FakeIconActivity.this,
                "com.ralroza.applock.activity.Splash"),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(FakeIconActivity.this,
                "com.ralroza.applock.activity.SplashCalculator"),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(FakeIconActivity.this,
                "com.ralroza.applock.activity.SplashCompass"),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
        break;
    }
    // Runs after whichever case matched, or directly when none did.
    dismissLoading();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Listening only between onStart and onStop means changes made while the activity is stopped
    // are not applied by it.
    PreferenceHelper.getInstance(this).registerListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    PreferenceHelper.getInstance(this).unregisterListener(this);
  }
}
