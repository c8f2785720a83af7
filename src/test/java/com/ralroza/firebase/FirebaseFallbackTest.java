/*
 * Robolectric tests that pin down what the app does when billing, remote config and the more-apps
 * list give nothing usable. Each test passes the activity field as the context to AppUtils,
 * BillingHelper or MoreAppsDialog, then checks their results, callbacks and stored state. The
 * billing client classes post their answers to the main looper, so tests that expect callbacks
 * idle that looper before asserting.
 */
package com.ralroza.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.ralroza.firebase.billing.BillingHelper;
import com.ralroza.firebase.model.MoreApp;
import com.ralroza.firebase.ui.MoreAppsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The fallbacks the app takes when remote config, ads and billing give nothing. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseFallbackTest {

  /**
   * JUnit builds a new instance for each test, so every test gets its own activity, already taken
   * through setup() to the resumed state.
   */
  private final AppCompatActivity activity =
      Robolectric.buildActivity(AppCompatActivity.class).setup().get();

  @Test
  public void billingWithoutPurchaseClearsStoredProAndPurchaseStaysUnpaid() {
    // Stored as bought first, so the assertions below prove that the billing result clears it, not
    // that it was never set.
    AppUtils.setProVersionPurchased(activity, true);
    final List<String> calls = new ArrayList<>();
    BillingHelper helper = new BillingHelper(activity, new BillingHelper.Callback() {
      @Override public void onBillingUnavailable() { calls.add("unavailable"); }
      @Override public void onProPurchased() { calls.add("purchased"); }
      @Override public void onProNotPurchased() { calls.add("not purchased"); }
    });
    // Not connected yet: reported as unavailable, not queued.
    helper.purchasePro();
    // Runs the tasks queued on the main looper, where the billing client posts its connection and
    // query results; before this only the immediate report can be in the list.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("unavailable", "not purchased"), calls);
    assertFalse(AppUtils.isProVersionPurchased(activity));

    helper.purchasePro();
    shadowOf(Looper.getMainLooper()).idle();
    // The second attempt adds no report: the list keeps the two entries from the first round, so
    // an unpaid purchase stays silent and pro stays off.
    assertEquals(2, calls.size());
    assertFalse(AppUtils.isProVersionPurchased(activity));
    helper.destroy();
  }

  @Test
  public void emptyRemoteConfigGivesBuiltInDefaults() {
    // With no fetched remote config, AppUtils falls back to these built-in values: ads on, an
    // interstitial frequency of 90000 and seventeen listed apps.
    assertTrue(AppUtils.getAdsConfig(activity).shouldShowAds());
    assertEquals(90000, AppUtils.getInterstitialFrequency(activity));
    assertEquals(17, AppUtils.getMoreApps(activity).size());
  }

  @Test
  public void moreAppsParsingDropsOwnPackageAndBadInput() {
    String own = "{\"appName\":\"Me\",\"packageName\":\"" + activity.getPackageName() + "\"}";
    // Two entries carry the app's own package and one a foreign package; both own entries are
    // dropped, duplicate included, which leaves only Other.
    List<MoreApp> apps = AppUtils.parseMoreApps(activity,
        "[" + own + "," + own + ",{\"appName\":\"Other\",\"packageName\":\"x.y\"}]");
    assertEquals(1, apps.size());
    assertEquals("Other", apps.get(0).getAppName());
    assertTrue(AppUtils.parseMoreApps(activity, "   ").isEmpty());
    assertTrue(AppUtils.parseMoreApps(activity, "{not json").isEmpty());
  }

  @Test
  public void exitDialogOpensOnEveryThirdTryWithAtMostSixApps() {
    MoreAppsDialog dialog = new MoreAppsDialog(activity);
    assertFalse(dialog.tryShowDialog());
    assertFalse(dialog.tryShowDialog());
    assertTrue(dialog.tryShowDialog());
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
    // Only six apps are listed, although the default list holds seventeen.
    assertEquals(6, list.getAdapter().getItemCount());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertFalse(dialog.tryShowDialog());

    // With no apps the dialog never opens, and the next call tries again.
    MoreAppsDialog empty = new MoreAppsDialog(activity, Collections.<MoreApp>emptyList());
    assertFalse(empty.tryShowDialog());
    // The count is read straight from the default SharedPreferences, so this checks the persisted
    // value, not an in-memory one.
    assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity)
        .getInt(empty.getOpenCountKey(), 0));

    // A threshold lowered below the count already reached (as MainActivity's is, to 1) still shows.
    MoreAppsDialog lowered = new MoreAppsDialog(activity);
    lowered.setOpenCountThreshold(1);
    assertTrue(lowered.tryShowDialog());
  }
}
