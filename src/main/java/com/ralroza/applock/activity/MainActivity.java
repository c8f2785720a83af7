/*
 * Runs the app's main screen: a two-page pager with the app list and the profile list, plus a
 * navigation drawer whose switches read and flip flags kept in PreferenceHelper, such as
 * "app_lock_state", "lock_vibrate", "lock_show_path", "lock_fingerprint" and "use_pin". The drawer
 * and several dialogs (security email, theme, device admin, rating, more apps) launch other
 * screens with request codes 15 to 19, and onActivityResult applies their outcome. Before most of
 * these launches it calls skipNextAppListReload on the AppList page. A configuration change starts
 * LoadAppListService, and appListReceiver restarts the activity once that load broadcasts
 * completion. BillingHelper callbacks switch ads and the remove-ads row on or off.
 */
package com.ralroza.applock.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralroza.rating.RatingDialog;
import com.ralroza.applock.R;
import com.ralroza.applock.fragment.AppList;
import com.ralroza.applock.fragment.BaseFragment;
import com.ralroza.applock.fragment.ProfileList;
import com.ralroza.applock.helper.LockHelper;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.helper.ToastUtils;
import com.ralroza.applock.receiver.AppLockDeviceAdminReceiver;
import com.ralroza.applock.service.LoadAppListService;
import com.ralroza.applock.service.LockService;
import com.ralroza.applock.widget.MyViewPager;
import com.ralroza.easypermissions.PermissionChecker;
import com.ralroza.easypermissions.PermissionListener;
import com.ralroza.firebase.AppUtils;
import com.ralroza.firebase.ads.InterstitialAds;
import com.ralroza.firebase.model.MoreApp;
import com.ralroza.firebase.billing.BillingHelper;
import com.ralroza.firebase.ui.MoreAppsAdapter;
import com.ralroza.firebase.ui.MoreAppsDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FingerprintActivity {
    /**
     * Set in onCreate and used with adminComponent by isAdminActive, toggleAdmin and the admin
     * request intent.
     */
    private DevicePolicyManager devicePolicyManager;
    private ComponentName adminComponent;
    /**
     * Stays null unless initMoreAppsDialog finds "show_rate" already false.
     */
    private MoreAppsDialog moreAppsDialog;
    /**
     * Created on the first configuration change and reused for later ones; appListReceiver
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Built on the first showSecurityEmailDialog call and reused afterwards, so its views and
     * listeners persist between showings.
     */
    private AlertDialog emailDialog;
    private BillingHelper billingHelper;
    /**
     * Holds AppList at position 0 and ProfileList at position 1; getFragment and
     * skipNextAppListReload depend on that order.
     */
    private MainPagerAdapter pagerAdapter;
    @BindView(R.id.nav_activate_locker_widget)
    SwitchCompat activateLockerSwitch;
    @BindView(R.id.nav_vibrate_widget)
    SwitchCompat vibrateSwitch;

    @BindView(R.id.nav_show_path_line_widget)
    SwitchCompat showPathLineSwitch;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R.id.view_pager)
    MyViewPager viewPager;

    @BindView(R.id.nav_administrator_widget)
    SwitchCompat administratorSwitch;

    @BindView(R.id.nav_fingerprint_widget)
    SwitchCompat fingerprintSwitch;

    @BindView(R.id.nav_fingerprint)
    LinearLayout navFingerprint;

    @BindView(R.id.nav_show_path_line)
    LinearLayout navShowPathLine;

    @BindView(R.id.nav_remove_ads)
    View navRemoveAds;

    @BindView(R.id.divider_remove_ads)
    View dividerRemoveAds;

    @BindView(R.id.divider_fingerprint)
    View dividerFingerprint;

    @BindView(R.id.divider_show_path_line)
    View dividerShowPathLine;

    @BindView(R.id.fab)
    FloatingActionButton mFab;

    /**
     * Returns false for the FingerprintActivity hook of this name.
     */
    @Override
    protected boolean allowsFingerprint() {
        return false;
    }

    private String validateEmail(final TextInputLayout til, EditText et) {
        final String email = et.getText().toString().trim();
        et.setText(email);
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            til.setError(getString(R.string.msg_email_is_incorrect));
            til.postDelayed(new Runnable() {
                @Override
                public void run() {
                    til.setError(null);
                }
            }, 1000);
            return null;
        }

        til.setError(null);

        return email;
    }

    private void updateRemoveAdsVisibility(boolean show) {
        // Both conditions must hold: the caller's flag (not a pro purchaser) and the ads config.
        if (show && AppUtils.getAdsConfig(this).shouldShowAds()) {
            navRemoveAds.setVisibility(View.VISIBLE);
            dividerRemoveAds.setVisibility(View.VISIBLE);
        } else {
            navRemoveAds.setVisibility(View.GONE);
            dividerRemoveAds.setVisibility(View.GONE);
        }
    }

    /**
     * The path-line row matters only for the pattern lock, so callers pass true when "use_pin" is
     * false.
     */
    private void updatePathLineVisibility(boolean show) {
        if (show) {
            navShowPathLine.setVisibility(View.VISIBLE);
            dividerShowPathLine.setVisibility(View.VISIBLE);
        } else {
            navShowPathLine.setVisibility(View.GONE);
            dividerShowPathLine.setVisibility(View.GONE);
        }
    }

    /**
     * Prefills the field with the stored security email, else with the first email-shaped account
     * name. The cancelable flag is applied on every call because the first-run prompt passes false
     * and the drawer passes true.
     */
    private void showSecurityEmailDialog(boolean cancelable) {
        if (emailDialog == null) {
            // show() runs inside the builder chain, so the dialog's views are inflated before the
            // findViewById calls below.
            emailDialog = new AlertDialog.Builder(this)
                    .setCancelable(cancelable)
                    .setTitle(R.string.security_email)
                    .setView(R.layout.dialog_security_email)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            emailDialog.setCancelable(cancelable);
            emailDialog.show();
        }
        final TextInputLayout emailLayout = emailDialog.findViewById(R.id.til_security_email);
        final EditText emailField = emailDialog.findViewById(R.id.et_security_email);
        // savedEmail is captured once per call, so the dismiss listener below judges what was
        // stored when the dialog opened, not at dismiss time.
        final String savedEmail = PreferenceHelper.getInstance(this).getString("security_email");
        final String accountEmail = findAccountEmail();
        if(!TextUtils.isEmpty(savedEmail)) {
            emailField.setText(savedEmail);
        } else if(!TextUtils.isEmpty(accountEmail)) {
            emailField.setText(accountEmail);
        }

        // Replaced on each call. When no email was stored, dismissing by any route still tries to
        // save one: the typed address if valid, otherwise the account email; if both are missing
        // nothing is written.
        emailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (TextUtils.isEmpty(savedEmail)) {
                    String email = validateEmail(emailLayout, emailField);
                    if (!TextUtils.isEmpty(email)) {
                        PreferenceHelper.getInstance(MainActivity.this).putString("security_email", email);
                    } else if (!TextUtils.isEmpty(accountEmail)) {
                        PreferenceHelper.getInstance(MainActivity.this).putString("security_email", accountEmail);
                    }
                }
            }
        });

        // Overriding the button's click listener replaces AlertDialog's automatic dismiss, so an
        // invalid address keeps the dialog open and only a valid one is saved and closes it.
        emailDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = validateEmail(emailLayout, emailField);
                if (!TextUtils.isEmpty(email)) {
                    PreferenceHelper.getInstance(MainActivity.this).putString("security_email", email);
                    emailDialog.dismiss();
                }
            }
        });
    }

    /**
     * Called only after CreatePin (usePin true) or CreatePattern (usePin false) returned
     * RESULT_OK. It removes the credential of the other lock type, so only the chosen one stays
     * stored.
     */
    private void applyThemeChoice(boolean usePin) {
        PreferenceHelper.getInstance(this).putBoolean("use_pin", usePin);
        if (usePin) {
            LockHelper.deleteGesture(this);
        } else {
            LockHelper.deletePasscode(this);
        }
        updatePathLineVisibility(!usePin);
        ToastUtils.show(this, R.string.msg_theme_changed);

        showInterstitialAd(null);
    }

    private void setDrawerLocked(boolean lock) {
        // LOCKED_CLOSED keeps the drawer shut and unswipeable during selection mode.
        drawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED :
                DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private boolean isAdminActive() {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    /**
     * The dialog is created only after "show_rate" has been set to false, which markRated does.
     * While it is still true, moreAppsDialog stays null and showMoreAppsDialog returns false.
     */
    private void initMoreAppsDialog() {
        if (PreferenceHelper.getInstance(this).getBoolean("show_rate", true)) return;

        if (moreAppsDialog == null) {
            moreAppsDialog = new MoreAppsDialog(this);
            moreAppsDialog.setOpenCountThreshold(1);
            moreAppsDialog.setFinishOnAppClick(false);
            moreAppsDialog.setOnAppClickListener(new MoreAppsAdapter.OnAppClickListener() {
                @Override
                public void onAppSelected(MoreApp app) {
                    LockHelper.openAppInStore(MainActivity.this, app.getPackageName());
                }
            });
        }
    }

    /**
     * Returns the first account name that matches the email pattern, or null when there are no
     * accounts or none match.
     */
    private String findAccountEmail() {
        Account[] accounts = AccountManager.get(this).getAccounts();
        if (accounts.length > 0) {
            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        }
        return null;
    }

    /**
     * On OK it stores the settings package name through LockHelper, calls skipNextAppListReload,
     * then opens the system admin-activation screen with request code 19, whose result is checked
     * in onActivityResult.
     */
    private void requestAdminPermission() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.warning)
                .setMessage(R.string.admin_receiver_desc)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LockHelper.saveLastLoadPackageName(MainActivity.this, "com.android.settings");
                        skipNextAppListReload();
                        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_extra_app_text));
                        startActivityForResult(intent, 19);
                    }
                })
                .show();
    }

    /**
     * The radio buttons show the current "use_pin" value. Choosing a type that has no stored
     * credential opens its creation screen (CreatePattern with 17, CreatePin with 16), and
     * onActivityResult switches "use_pin" only when that screen returns RESULT_OK. Choosing a type
     * whose credential already exists just closes the dialog.
     */
    private void showThemeChooser() {
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.theme)
                .setView(R.layout.dialog_theme_chooser)
                .show();
        final RadioButton patternRadioButton = dialog.findViewById(R.id.rb_theme_pattern);
        final RadioButton passcodeRadioButton = dialog.findViewById(R.id.rb_theme_passcode);
        if (PreferenceHelper.getInstance(this).getBoolean("use_pin")) {
            patternRadioButton.setChecked(false);
            passcodeRadioButton.setChecked(true);
        } else {
            patternRadioButton.setChecked(true);
            passcodeRadioButton.setChecked(false);
        }
        final View.OnClickListener patternClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered on both the radio button and its image, so tapping either one does
                // the same thing.
                if (!LockHelper.hasGesture(MainActivity.this)) {
                    skipNextAppListReload();
                    Intent intent = new Intent(MainActivity.this, CreatePattern.class);
                    startActivityForResult(intent, 17);
                }
                dialog.dismiss();
            }
        };
        patternRadioButton.setOnClickListener(patternClickListener);
        dialog.findViewById(R.id.iv_theme_pattern).setOnClickListener(patternClickListener);
        final View.OnClickListener passcodeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LockHelper.hasPasscode(MainActivity.this)) {
                    skipNextAppListReload();
                    Intent intent = new Intent(MainActivity.this, CreatePin.class);
                    startActivityForResult(intent, 16);
                }
                dialog.dismiss();
            }
        };
        passcodeRadioButton.setOnClickListener(passcodeClickListener);
        dialog.findViewById(R.id.iv_theme_passcode).setOnClickListener(passcodeClickListener);
    }

    /**
     * "show_rate" becomes false only when openAppInStore returns true; that flag also gates
     * initMoreAppsDialog on the next onCreate.
     */
    private void markRated() {
        if (LockHelper.openAppInStore(this, getPackageName())) {
            PreferenceHelper.getInstance(this).putBoolean("show_rate", false);
        }
    }

    private void openDeveloperStore() {
        // Tries the market URI first; if starting it throws, it falls back to the web URL through
        // LockHelper.openUrl, and a second failure is only printed.
        try {
            LockHelper.saveLastLoadPackageName(this, "com.android.vending");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")));
        } catch (Exception e) {
            try {
                LockHelper.openUrl(this, "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns what RatingDialog.show returns; onBackPressed treats true as consuming the back
     * press.
     */
    private boolean showRatingDialog() {
        return new RatingDialog(this).setAccentColor(R.color.colorAccent).setOnRateListener(new RatingDialog.OnRateListener() {
            @Override
            public void onRate() {
                markRated();
            }
        }).show();
    }

    /**
     * Always false for pro purchasers and when the more-apps dialog was never created.
     */
    private boolean showMoreAppsDialog() {
        return !AppUtils.isProVersionPurchased(this) && moreAppsDialog != null && moreAppsDialog.tryShowDialog();
    }

    /**
     * Both helpers cast position 0 to AppList and forward the ad call to it.
     */
    private void releaseAppListAds() {
        ((AppList) getFragment(0)).releaseNativeAds();
    }

    private void loadAppListAds() {
        ((AppList) getFragment(0)).loadNativeAds();
    }

    // Restarts this activity once the app list has been reloaded
    private BroadcastReceiver appListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            final Intent i = new Intent(MainActivity.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            overridePendingTransition(0, 0);
            finish();
            overridePendingTransition(0, 0);
        }
    };

    /**
     * Unchecked cast: asking for the wrong type throws ClassCastException at the call site, e.g.
     * getFragment(1) must be assigned to ProfileList.
     */
    public <T extends Fragment> T getFragment(int position) {
        return (T) pagerAdapter.getFragmentAt(position);
    }

    /**
     * Called before launching another screen from this activity.
     */
    public void skipNextAppListReload() {
        ((AppList) getFragment(0)).skipNextReload();
    }

    public void updateFabVisibility(boolean show) {
        // The FAB belongs to the profile page only. Example: page 0 with show true still hides it.
        if (viewPager.getCurrentItem() == 1 && show) {
            mFab.show();
        } else {
            mFab.hide();
        }
    }

    @OnClick
    void buyPremium() {
        // Records the store package name through LockHelper before the purchase flow starts.
        LockHelper.saveLastLoadPackageName(this, "com.android.vending");
        billingHelper.purchasePro();
    }

    /**
     * Hides the tabs, locks the drawer and stops swiping; exitSelectionMode reverses all three.
     */
    public void enterSelectionMode() {
        setDrawerLocked(true);
        tabLayout.setVisibility(View.GONE);
        viewPager.setSwipeEnable(false);
    }

    public void exitSelectionMode() {
        setDrawerLocked(false);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setSwipeEnable(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 15 password change, 16 CreatePin, 17 CreatePattern, 18 security settings,
        // 19 admin activation.
        switch (requestCode) {
            case 15:
                if (resultCode == RESULT_OK) {
                    ToastUtils.show(this, R.string.msg_password_changed);
                }
                break;
            case 16:
            case 17:
                if (resultCode == RESULT_OK) {
                    applyThemeChoice(requestCode == 16);
                }
                break;
            // Security settings returns no meaningful result, so it checks fingerprint
            // availability directly instead of resultCode.
            case 18: // Add fingerprint
                if (isFingerprintAvailable()) {
                    PreferenceHelper.getInstance(this).putBoolean("lock_fingerprint", true);
                    fingerprintSwitch.setChecked(true);
                }
                break;
            // Only turns the switch on; onStart also resyncs it from the real admin state.
            case 19: // Add admin permission
                if (isAdminActive()) {
                    administratorSwitch.setChecked(true);
                }
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: closing the drawer comes first, then the rating dialog, then the
        // more-apps dialog; the activity's default back handling runs only when neither dialog was
        // shown.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (showRatingDialog()) {

        } else if (showMoreAppsDialog())
            return;
        else
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change delivered here shows the non-cancelable progress dialog,
        // registers appListReceiver and enqueues an app-list reload; the receiver then recreates
        // the activity.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.updating));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                appListReceiver, new IntentFilter("com.ralroza.applock.LOAD_APP_LIST_COMPLETED"));
        LoadAppListService.enqueueLoad(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ads are initialised before super.onCreate.
        AppUtils.initAds(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before any showMoreAppsDialog call, which returns false while moreAppsDialog is
        // null.
        initMoreAppsDialog();

        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        updateRemoveAdsVisibility(!AppUtils.isProVersionPurchased(this));

        // Active lock switch
        activateLockerSwitch.setChecked(PreferenceHelper.getInstance(this).getBoolean("app_lock_state", true));
        // Vibrate switch
        vibrateSwitch.setChecked(PreferenceHelper.getInstance(this).getBoolean("lock_vibrate", true));
        // Drawing path switch
        showPathLineSwitch.setChecked(PreferenceHelper.getInstance(this).getBoolean("lock_show_path", true));
        // "use_pin" defaults to false when not stored, so the path-line row shows for the pattern
        // lock.
        updatePathLineVisibility(!PreferenceHelper.getInstance(this).getBoolean("use_pin"));
        // The fingerprint row appears only when the device has fingerprint hardware. If no
        // finger is enrolled, the stored flag is forced off.
        if (hasFingerprintHardware()) {
            navFingerprint.setVisibility(View.VISIBLE);
            dividerFingerprint.setVisibility(View.VISIBLE);
            if (!isFingerprintAvailable()) {
                PreferenceHelper.getInstance(this).putBoolean("lock_fingerprint", false);
            }
        }
        // Admin
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, AppLockDeviceAdminReceiver.class);

        // Fragment order fixes positions 0 and 1, which getFragment, skipNextAppListReload and
        // updateFabVisibility depend on.
        viewPager.setAdapter(pagerAdapter = new MainPagerAdapter()
                .addFragment(new AppList(), R.string.applications)
                .addFragment(new ProfileList(), R.string.profiles));
        // Restores the page saved in onDestroy; 0 (the app list) when nothing is stored.
        viewPager.setCurrentItem(PreferenceHelper.getInstance(this).getIntOrZero("app_lock_chooser_last_page"));
        if (viewPager.getCurrentItem() != 1) {
            mFab.hide();
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The FAB stays hidden while ProfileList reports loading, even on page 1.
                final ProfileList fragment = getFragment(1);
                updateFabVisibility(!fragment.isLoading());
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // Pro purchased turns off ads, the remove-ads row and AppList native ads; not purchased
        // turns them on and requests ads. Billing unavailable only shows an error dialog.
        billingHelper = new BillingHelper(this, new BillingHelper.Callback() {
            @Override
            public void onProPurchased() {
                setAdsVisible(false);
                updateRemoveAdsVisibility(false);
                releaseAppListAds();
            }

            @Override
            public void onProNotPurchased() {
                setAdsVisible(true);
                updateRemoveAdsVisibility(true);
                requestAd();
                loadAppListAds();
            }

            @Override
            public void onBillingUnavailable() {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.billing_not_initialized)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });

        // Ask permissions
        if (TextUtils.isEmpty(PreferenceHelper.getInstance(this).getString("security_email"))) {
            PermissionChecker.with(this)
                    .setPermissions(Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onGranted() {
                            if (isFinishing()) return;
                            showSecurityEmailDialog(false);
                        }

                        @Override
                        public void onDenied(@NonNull ArrayList<String> deniedPermissions) {
                            if (isFinishing()) return;
                            showSecurityEmailDialog(false);
                        }
                    }).request();
        } else if (!isAdminActive() && PreferenceHelper.getInstance(this).getBoolean("ask_administrator_permission", true)) {
            PreferenceHelper.getInstance(this).putBoolean("ask_administrator_permission", false);
            requestAdminPermission();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the reused email dialog before destruction prevents a leaked-window error.
        if (emailDialog != null && emailDialog.isShowing()) {
            emailDialog.dismiss();
        }
        billingHelper.destroy();
        // Saves the current page for the next onCreate.
        PreferenceHelper.getInstance(this).putInt("app_lock_chooser_last_page",
                viewPager.getCurrentItem());
        super.onDestroy();
    }

    @OnClick
    void onDrawerItemClick(View view) {
        // The drawer closes before any item action starts.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (view.getId()) {
            case R.id.nav_change_password:
                // The password screen opens whether or not the interstitial was shown. It matches
                // the current lock type, and code 15 shows a toast on success.
                showInterstitialAd(new InterstitialAds.InterstitialListener() {
                    @Override
                    public void onInterstitialResult(boolean shown) {
                        skipNextAppListReload();
                        startActivityForResult(new Intent(MainActivity.this, PreferenceHelper.getInstance(MainActivity.this).getBoolean("use_pin")
                                ? CreatePin.class : CreatePattern.class), 15);
                    }
                });
                break;
            case R.id.nav_rate_app:
                markRated();
                break;
            case R.id.nav_more_app:
                showInterstitialAd(new InterstitialAds.InterstitialListener() {
                    @Override
                    public void onInterstitialResult(boolean shown) {
                        // The developer store page isn't opened when shown is true.
                        if (!shown) {
                            openDeveloperStore();
                        }
                    }
                });
                break;
            case R.id.nav_theme:
                showThemeChooser();
                break;
            case R.id.nav_privacy_policy:
                // Exceptions from opening the URL are caught and printed.
                try {
                    LockHelper.openUrl(this, "https://privacy-policy.example/");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @OnClick
    void onFabClicked() {
        showInterstitialAd(new InterstitialAds.InterstitialListener() {
            @Override
            public void onInterstitialResult(boolean shown) {
                // Opens the profile app selector after the interstitial finishes, shown or not.
                skipNextAppListReload();
                startActivity(new Intent(MainActivity.this, ProfileAppSelector.class));
            }
        });
    }

    @OnClick
    void onNavSecurityEmailClicked() {
        showSecurityEmailDialog(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resynced on every start because the admin state or fingerprint enrollment can change
        // while the app is in the background. The fingerprint switch is on only when fingerprint
        // is available and the stored flag (default true) is true.
        administratorSwitch.setChecked(isAdminActive());
        fingerprintSwitch.setChecked(isFingerprintAvailable() &&
                PreferenceHelper.getInstance(this).getBoolean("lock_fingerprint", true));
    }

    @OnClick
    void toggleAdmin() {
        // When admin is active, deactivation happens only after confirmation, and the switch is
        // turned off right after removeActiveAdmin.
        if (!isAdminActive()) {
            requestAdminPermission();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.admin_receiver_status_disabled)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            devicePolicyManager.removeActiveAdmin(adminComponent);
                            administratorSwitch.setChecked(false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    @OnClick
    void toggleFingerprint() {
        // Default true, so an unset flag reads as on and the first tap turns it off. When turning
        // on with no usable fingerprint, it opens security settings with code 18 instead of
        // setting the flag.
        if (PreferenceHelper.getInstance(this).getBoolean("lock_fingerprint", true)) {
            PreferenceHelper.getInstance(this).putBoolean("lock_fingerprint", false);
            fingerprintSwitch.setChecked(false);
        } else {
            if (isFingerprintAvailable()) {
                PreferenceHelper.getInstance(this).putBoolean("lock_fingerprint", true);
                fingerprintSwitch.setChecked(true);
            } else {
                LockHelper.saveLastLoadPackageName(this, "com.android.settings");
                skipNextAppListReload();
                startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 18);
            }
        }
    }

    @OnClick
    void toggleLock() {
        // Default true, matching the switch setup in onCreate. The lock service is started or
        // stopped to match the new value, and the app list adapter is refreshed.
        boolean newValue = !PreferenceHelper.getInstance(this).getBoolean("app_lock_state", true);
        PreferenceHelper.getInstance(this).putBoolean("app_lock_state", newValue);
        if (newValue) {
            LockService.start(this);
        } else {
            LockService.stop(this);
        }
        activateLockerSwitch.setChecked(newValue);
        ((AppList) pagerAdapter.getFragmentAt(0)).refreshAdapter();
    }

    @OnClick
    void toggleShowPath() {
        // Each toggle reads the stored value with default true, writes its inverse, and mirrors it
        // on the switch.
        boolean newValue = !PreferenceHelper.getInstance(this).getBoolean("lock_show_path", true);
        PreferenceHelper.getInstance(this).putBoolean("lock_show_path", newValue);
        showPathLineSwitch.setChecked(newValue);
    }

    @OnClick
    void toggleVibrate() {
        boolean newValue = !PreferenceHelper.getInstance(this).getBoolean("lock_vibrate", true);
        PreferenceHelper.getInstance(this).putBoolean("lock_vibrate", newValue);
        vibrateSwitch.setChecked(newValue);
    }

    /**
     * fragments and titles are parallel lists filled together by addFragment, so index i in each
     * describes the same page. getItem returns the instance that was added, not a new one.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        MainPagerAdapter() {
            super(getSupportFragmentManager());
        }

        /**
         * Resolves the string resource and delegates; both overloads return this so calls can be
         * chained.
         */
        public MainPagerAdapter addFragment(BaseFragment fragment, @StringRes int title) {
            return addFragment(fragment, getString(title));
        }

        public MainPagerAdapter addFragment(BaseFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
            return this;
        }

        public BaseFragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentAt(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
