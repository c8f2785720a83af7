/*
 * Holds at most one native ad for a screen. The constructor checks the ads config and the pro
 * purchase once, and only then starts a request. The SDK's loaded callback stores the ad in
 * nativeAd, and isLoaded, loadInto and destroy all read or clear that one field. The failure and
 * click callbacks are passed on to the optional listener, with this manager as the argument.
 * loadInto can be called again and again once an ad is present; after destroy it returns false.
 */
package ads;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralroza.applock.R;
import com.ralroza.firebase.AppUtils;

/**
 * Loads one AdMob native ad as soon as it is made, unless ads are off or the pro version is
 * bought, and puts it into a container on request. A failed load is reported once to the listener.
 */
public class NativeAdManager {

  private final Context context;
  private final NativeAdListener listener;
  /**
   * Set only when loadAd ran, so it stays null while ads are off or the pro version is owned.
   */
  private AdLoader adLoader;
  /**
   * Null until the loaded callback runs, again after destroy, and for good when no request was
   * made.
   */
  private UnifiedNativeAd nativeAd;

  public NativeAdManager(Context context, NativeAdListener listener) {
    this.context = context;
    this.listener = listener;
    // Both checks run once, here; nothing in this class reacts to a later purchase or config
    // change.
    if (AppUtils.getAdsConfig(context).shouldShowAds() && !AppUtils.isProVersionPurchased(context)) {
      loadAd();
    }
  }

  private void loadAd() {
    adLoader = new AdLoader.Builder(context, "Deleted By AllInOne")
        .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
          @Override
          public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
            // Only the reference is kept; nothing is shown until a caller asks through loadInto.
            nativeAd = ad;
          }
        })
        .withAdListener(new AdListener() {
          @Override
          public void onAdFailedToLoad(int errorCode) {
            // The listener may be null, so both forwarded callbacks check it before use.
            if (listener != null) {
              listener.onAdFailed(NativeAdManager.this);
            }
          }

          @Override
          public void onAdClicked() {
            if (listener != null) {
              listener.onAdClicked(NativeAdManager.this);
            }
          }
        })
        .withNativeAdOptions(new NativeAdOptions.Builder().build())
        .build();
    // The request is asynchronous, so the constructor returns before any ad exists; callers check
    // isLoaded or just try loadInto, which returns false meanwhile.
    adLoader.loadAd(new AdRequest.Builder().build());
  }

  public boolean isLoaded() {
    return nativeAd != null;
  }

  /**
   * Replaces the container's views with the ad in the given layout (admob_native_ad_view's ids).
   * Returns false, leaving the container alone, when there is no ad or the layout does not fit.
   */
  public boolean loadInto(ViewGroup container, @LayoutRes int layout) {
    if (nativeAd == null) {
      return false;
    }
    // A layout lacking one of the three ids gives a null view or a wrong cast, which throws
    // somewhere in this block; the catch turns that into false.
    try {
      View view = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
      UnifiedNativeAdView adView = view.findViewById(R.id.native_app_install_ad_view);
      TextView headline = view.findViewById(R.id.app_name);
      ImageView icon = view.findViewById(R.id.admob_app_icon);
      headline.setText(nativeAd.getHeadline());
      adView.setHeadlineView(headline);
      // An ad without an icon keeps the layout's own image, but the view is still registered as
      // the icon view.
      if (nativeAd.getIcon() != null) {
        icon.setImageDrawable(nativeAd.getIcon().getDrawable());
      }
      adView.setIconView(icon);
      // Called after the asset views are set on adView, so they are registered when the ad is
      // attached.
      adView.setNativeAd(nativeAd);
      // Reached only after every lookup and setter succeeded, so a failed bind never clears the
      // container.
      container.removeAllViews();
      container.addView(view);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public void destroy() {
    if (nativeAd != null) {
      // Frees the ad; nulling the field makes isLoaded false and makes loadInto refuse from then
      // on.
      nativeAd.destroy();
      nativeAd = null;
    }
  }

  public interface NativeAdListener {
    void onAdFailed(NativeAdManager manager);

    void onAdClicked(NativeAdManager manager);
  }
}
