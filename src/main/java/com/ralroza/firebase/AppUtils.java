/*
 * Static helpers for an Android app's ads, app promotion and purchase flag, built on Firebase
 * Remote Config, Gson, the mobile ads SDK and the default shared preferences. initAds starts the
 * ads SDK and then fetches remote values in the background. Those values become active only when
 * the fetch succeeds, so the getters may read the bundled defaults or their own fallbacks until
 * then. Several keys are made per app by removing dots and whitespace from the package name. Each
 * getter catches its own failures and returns a usable value instead of throwing.
 */
package com.ralroza.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralroza.firebase.model.AdsConfig;
import com.ralroza.firebase.model.MoreApp;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields; all shared state lives in the Remote Config singleton and the default shared
 * preferences.
 */
public class AppUtils {

    /**
     * Turns a JSON array of app entries into MoreApp objects and falls back to the built-in array
     * when json is null or empty; a parse failure gives an empty list, so callers never receive
     * null.
     */
    public static List<MoreApp> parseMoreApps(@NonNull Context context, String json) {
        // Built-in list used when no remote list is available
        if (TextUtils.isEmpty(json)) {
            json = "[   {     \"appName\": \"Music Cutter\",     \"iconUrl\": \"https://lh3.googleusercontent.com/LlXBb1ofqVZG7d3mzWpzv4kti_ZnuCUtKsqV3fwPnyrNHmUn2DzwyjgF9AdFRrfzDw\",     \"packageName\": \"com.example.musiccutter\"   },   {     \"appName\": \"MP3 Recorder\",     \"iconUrl\": \"https://lh3.googleusercontent.com/kRu2jHXJ0KQABUS9YjGVGSJwZfYcHUkiO51zkAcPqlAGT7ZUSzsDx9m-JMQl8Jiobg\",     \"packageName\": \"com.example.recorder\"   },   {     \"appName\": \"Compass Pro Free\",     \"iconUrl\": \"https://lh3.googleusercontent.com/nEaCLooaQGSkWef61IHsIuQvobt0V4-ptel07HqXl1etshgPCb2X6s9gckvPY7k8auI\",     \"packageName\": \"com.example.compass\"   },   {     \"appName\": \"GPS Speedometer, Distance Meter\",     \"iconUrl\": \"https://lh3.googleusercontent.com/JV3KGnR8e12o1X27SGdFFUev0-VA-EBhKU7ksQUR1RhaQG4gc4cT7TcbJpfRzaaTrbYt\",     \"packageName\": \"com.example.gpsspeedometer\"   },   {     \"appName\": \"Smart Alarm\",     \"iconUrl\": \"https://lh3.googleusercontent.com/-NeidA4DgXVM4a0Rik_h3cuwOPPznPtJDPgN9Eipvzk_VwXCExMA0aAhyyslzg8Khw\",     \"packageName\": \"com.example.alarmclock\"   },   {     \"appName\": \"Unit Converter\",     \"iconUrl\": \"https://lh3.googleusercontent.com/iXBVtyL9bFqq_c-QRT3fJx9w__DgY8G0hrKyqH1tY7vb-zVRhSthXnr0kWzMu4v3e5Xi\",     \"packageName\": \"com.example.unitconverter\"   },   {     \"appName\": \"QR Scanner, Barcode Scanner\",     \"iconUrl\": \"https://lh3.googleusercontent.com/EmLTNTPtHWoSDkvkQZXNXIZSM5qa28tUgsI4hkA7YJlMSfX8T9SSfCSRE8OGR-sPYSCt\",     \"packageName\": \"com.example.qrscanner\"   },   {     \"appName\": \"Minimal Calculator\",     \"iconUrl\": \"https://lh3.googleusercontent.com/U-JewnctaCTf1fl18dmXOHWDs_qMVJC5VopoV6B4ka3knMd9A8LHhhQ3NbNdwe2C4Q\",     \"packageName\": \"com.example.minimalcalculator\"   },   {     \"appName\": \"Flashlight super bright\",     \"iconUrl\": \"https://lh3.googleusercontent.com/9KqtiNCLZMhumHDyVI-y1HOpRC4-KIqEpPjReWNgHcgYvqBsP2kgdkJCXh32JkLnJA\",     \"packageName\": \"com.example.flashlight\"   },   {     \"appName\": \"Video Maker\",     \"iconUrl\": \"https://lh3.googleusercontent.com/N-9G34ycETXkAGxtW9TmSkshkhZ1HRvq9QSw9i_YOnYbEBdbHOiNUyWLqZi-QVeekZHd\",     \"packageName\": \"com.example.videomaker\"   },   {     \"appName\": \"Screen Recorder\",     \"iconUrl\": \"https://lh3.googleusercontent.com/WpQ_IAhX0UNDY92IiffI4-GpaMHoyor9UiLvuh1_j07hJDDi0r83lceCyTtW5heLbjE\",     \"packageName\": \"com.example.screenrecorder\"   },   {     \"appName\": \"Music Editor\",     \"iconUrl\": \"https://lh3.googleusercontent.com/mqrZSKtv-hgvLMcoYBPumniAmZi28HQ_bh6wEu_4ACeHXDnJNfYbvlTs7Rz9NvXFL6U\",     \"packageName\": \"com.example.mp3editor\"   },   {     \"appName\": \"Call Recorder\",     \"iconUrl\": \"https://lh3.googleusercontent.com/F3CUkcsdD3VLYaeriZjvWNqLoe-Sf7Op9s4Uv1nOe34IyMVPh589k6rAekwS9rM0PQA\",     \"packageName\": \"com.example.callrecorder\"   },   {     \"appName\": \"App Lock\",     \"iconUrl\": \"https://lh3.googleusercontent.com/fAeqkafwU7_72WvRSL25zz6EvTUoYW1NsHnPc19upsrkR7--AjnL-fcBdePpNHJMFQ\",     \"packageName\": \"com.example.applock\"   },   {     \"appName\": \"Music Player\",     \"iconUrl\": \"https://lh3.googleusercontent.com/SBWwWaPRSbZ1JClfLS0jd-wfWShwgFNvtho5M1EJ1sEIQGszSdZktkiGqLQ4Yh34k4g\",     \"packageName\": \"com.example.musicplayer\"   },   {     \"appName\": \"Gallery\",     \"iconUrl\": \"https://lh3.googleusercontent.com/cqK0-pTkYeodUCsVDA9W6Vbam1vQg4E6Ct_y74mYkYKKOfox_Gg_eqowq4MOM4rqpg\",     \"packageName\": \"com.example.gallery\"   },   {     \"appName\": \"Voice Changer\",     \"iconUrl\": \"https://lh3.googleusercontent.com/HgcICV5JASOTQ8U2DIPT9AjUqZ7NvNghC7UD1DqbsgjAdO0Has_HTEPVypmx8O4AAxw\",     \"packageName\": \"com.example.voicechanger\"   } ]\n";
        }

        List<MoreApp> apps;
        try {

            // The anonymous TypeToken subclass captures the generic type List<MoreApp>, so Gson
            // builds MoreApp elements rather than untyped maps.
            Type itemsListType = new TypeToken<List<MoreApp>>() {
            }.getType();
            apps = new Gson().fromJson(json, itemsListType);

            // Gson returns null when the JSON text is the literal null, so this check keeps the
            // loop below from dereferencing it.
            if (apps == null) {
                return new ArrayList<>();
            }

            // Leave the running app out of its own list
            for (int i = apps.size() - 1; i >= 0; i--) {
                // The loop walks backwards, so removing index i never shifts an entry that is
                // still to be checked; walking forwards would skip the entry that follows each
                // removal.
                if (context.getPackageName().equals(apps.get(i).getPackageName())) {
                    apps.remove(i);
                }
            }

        } catch (Exception ignore) {
            // Malformed JSON, or a list type that cannot be modified, ends up here and gives an
            // empty list.
            apps = new ArrayList<>();
        }

        return apps;
    }

    /**
     * The activity is passed on so that the fetch listener below is tied to its lifecycle.
     */
    public static void initAds(@NonNull Activity context) {
        MobileAds.initialize(context, "Deleted By AllInOne");
        fetchRemoteConfig(context);
    }

    public static void setProVersionPurchased(@NonNull Context context, boolean purchased) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // apply() writes in the background; isProVersionPurchased reads the same key and gives
        // false until it has been set.
        editor.putBoolean("is_pro_version_purchased", purchased).apply();
    }

    public static boolean isProVersionPurchased(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("is_pro_version_purchased", false);
    }

    public static AdsConfig getAdsConfig(@NonNull Context context) {
        try {
            // The key is derived from the package name, e.g. com.example.app becomes
            // ads_config_comexampleapp; an unknown key gives an empty string, which Gson parses to
            // null.
            AdsConfig config = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("ads_config_" + context.getPackageName().replaceAll("[\\s.]", "")), AdsConfig.class);
            if (config == null) {
                // The same fixed value goes into all three fields, both here and in the catch
                // below, so a missing config and a broken one behave alike.
                return new AdsConfig("01012018", "01012018", "01012018");
            }
            return config;
        } catch (Exception ignore) {
            return new AdsConfig("01012018", "01012018", "01012018");
        }
    }

    /**
     * Sets up Remote Config and starts an asynchronous fetch; it returns before any values are
     * active.
     */
    private static void fetchRemoteConfig(@NonNull Activity context) {
        try {
            FirebaseRemoteConfig.getInstance().setConfigSettings(new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build());
            // The bundled XML defaults answer every getString and getLong call until fetched
            // values have been activated.
            FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
            // Cache for 12 hours, no caching in developer mode
            long cacheExpiration = 43200;
            // The settings were built with developer mode off just above, so this check reads the
            // value that was just set.
            if (FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 0;
            }
            // The fetch is asynchronous, and because the listener is registered with the activity
            // it does not run after that activity stops.
            FirebaseRemoteConfig.getInstance().fetch(cacheExpiration)
                    .addOnCompleteListener(context, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Activation happens only after a successful fetch, so a failed
                                // one leaves the values that were already active, or the defaults,
                                // in place.
                                FirebaseRemoteConfig.getInstance().activateFetched();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tries the market: scheme first, and if no app can handle it, startActivity throws and the
     * https store page is opened instead. FLAG_ACTIVITY_NEW_TASK is needed because the context may
     * not be an activity.
     */
    public static void openStoreListing(@NonNull Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static List<MoreApp> getMoreApps(@NonNull Context context) {
        try {
            // Reads the remote list; an empty value also makes parseMoreApps fall back to the
            // built-in array.
            return parseMoreApps(context, FirebaseRemoteConfig.getInstance().getString("more_apps"));
        } catch (Exception ignore) {
            // null sends parseMoreApps to the built-in array.
            return parseMoreApps(context, null);
        }
    }

    public static long getInterstitialFrequency(Context context) {
        try {
            // Keyed per app, e.g. com.example.app becomes interstitial_frequency_comexampleapp.
            long freq = FirebaseRemoteConfig.getInstance().getLong("interstitial_frequency_" + context.getPackageName().replaceAll("[\\s.]", ""));
            // A missing key reads as 0, so it gets the same fallback of 90000 as a negative value.
            if (freq > 0) {
                return freq;
            }
            return 90000;
        } catch (Exception ignore) {
            return 90000;
        }
    }

    public static boolean isNetworkConnected(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        // getSystemService may return null; getActiveNetworkInfo returns null when there is no
        // active network, and both cases count as not connected.
        if (cm != null) activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
