/*
 * Shows an exit dialog that offers a random selection of other apps, no more often than once per
 * openCountThreshold calls, counted in default shared preferences. tryShowDialog counts the call,
 * checks network and app availability, and builds the dialog view once on the first real show. It
 * then shows the dialog at once in portrait, or after a second when landscape had to be switched
 * to portrait. Tapping an app opens its store listing or goes to an external listener. The yes
 * button closes the dialog and finishes the activity; any other button cancels it.
 */
package com.ralroza.firebase.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroza.firebase.AppUtils;
import com.ralroza.firebase.R;
import com.ralroza.firebase.model.MoreApp;

import java.util.List;
import java.util.Random;

public class MoreAppsDialog implements View.OnClickListener, MoreAppsAdapter.OnAppClickListener {
    private final Activity activity;
    private AlertDialog dialog;
    private MoreAppsAdapter adapter;
    /**
     * When set, it replaces the built-in app click handling entirely, including the finish on
     * click.
     */
    private MoreAppsAdapter.OnAppClickListener externalListener;
    private Handler handler;
    private boolean finishOnAppClick = true;
    private String openCountKey = "more_apps_open_count";
    /**
     * The value 3 lets the dialog appear on every third tryShowDialog call.
     */
    private int openCountThreshold = 3;

    /**
     * These style overrides are read only while the dialog view is first built; a null value keeps
     * the default look.
     */
    private Integer titleTextColor;
    private Integer buttonTextColor;
    private Integer buttonBackgroundRes;
    private Integer backgroundRes;
    private Integer giftRes;

    private boolean darkTheme;
    private boolean randomGift = true;
    /**
     * Index of the gift artwork, drawn from 1 to 5 when randomGift is true; -1 keeps the layout's
     * own images.
     */
    private int currentGift = -1;

    public MoreAppsDialog(@NonNull Activity activity) {
        this(activity, AppUtils.getMoreApps(activity));
    }

    public MoreAppsDialog(@NonNull Activity activity, @NonNull List<MoreApp> apps) {
        this.activity = activity;

        adapter = new MoreAppsAdapter(this.activity, apps, this);
    }

    /**
     * Show the dialog delayed.
     *
     * @param delay the duration to show the dialog
     */
    private void showDialogDelayed(long delay) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }

        // Draws a new app selection before every show.
        adapter.reload();

        // Show immediately
        if (delay == 0) {
            dialog.show();
            return;
        }

        // Show delayed
        if (handler == null) {
            // Created lazily on the calling thread, which must have a Looper, so the delayed show
            // runs on that thread.
            handler = new Handler();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, delay);
    }

    public void setOpenCountThreshold(int openCountThreshold) {
        this.openCountThreshold = openCountThreshold;
    }

    @Override
    public void onAppSelected(MoreApp moreApp) {
        if (externalListener != null) {
            externalListener.onAppSelected(moreApp);
        } else {
            AppUtils.openStoreListing(activity, moreApp.getPackageName());

            if (finishOnAppClick) {
                dismissDialog();
                activity.finish();
            }
        }
    }

    public void setOnAppClickListener(MoreAppsAdapter.OnAppClickListener listener) {
        externalListener = listener;
    }

    public void setFinishOnAppClick(boolean finishOnAppClick) {
        this.finishOnAppClick = finishOnAppClick;
    }

    /**
     * Counts every call, and the call that brings the count to the threshold (or past it, after
     * the threshold was lowered) shows the dialog. With the default threshold of 3 that is every
     * third call, after which the count restarts at 0.
     */
    public boolean tryShowDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit().putInt(getOpenCountKey(), prefs.getInt(getOpenCountKey(), 0) + 1).apply();
        if (prefs.getInt(getOpenCountKey(), 0) < getOpenCountThreshold()) {
            return false;
        }
        // Resets the count before the remaining checks, so a successful show restarts the cycle.
        prefs.edit().putInt(getOpenCountKey(), 0).apply();

        if (!AppUtils.isNetworkConnected(activity) || adapter.hasNoApps()) {
            // Leaves the count one short of the threshold so the next call tries again; with
            // threshold 3 the count becomes 2 and the next call reaches 3.
            prefs.edit().putInt(getOpenCountKey(), getOpenCountThreshold() - 1).apply();
            return false;
        }

        final boolean isLandscape = activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        if (isLandscape) {
            // Landscape is forced to portrait, and the show is delayed below to give the rotation
            // time.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Built only once, so style settings changed after the first show do not reach the view.
        if (dialog == null) {
            View content = activity.getLayoutInflater().inflate(R.layout.dialog_more_apps,
                    null, false);

            ConstraintLayout background = content.findViewById(R.id.ma_background);
            ImageView gift = content.findViewById(R.id.iv_gift);
            RecyclerView recyclerView = content.findViewById(R.id.recycler_view);
            Button yes = content.findViewById(R.id.btn_yes);
            Button no = content.findViewById(R.id.btn_no);
            TextView confirmQuit = content.findViewById(R.id.tv_confirm_exit);

            if (darkTheme) {
                background.setBackgroundResource(R.drawable.ma_dialog_bg_dark);
            }

            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);

            yes.setOnClickListener(this);
            no.setOnClickListener(this);

            if (randomGift) {
                currentGift = new Random().nextInt(5) + 1;
            }
            if (currentGift != -1) {
                int giftRes = activity.getResources().getIdentifier("ma_gift_" + currentGift,
                        "drawable", activity.getPackageName());
                gift.setImageResource(giftRes);

                int buttonRes = activity.getResources().getIdentifier("ma_button_" + currentGift,
                        "drawable", activity.getPackageName());
                yes.setBackgroundResource(buttonRes);
                no.setBackgroundResource(buttonRes);
            }

            // Applied after the gift-based images, so explicit resources take precedence.
            if (backgroundRes != null) {
                background.setBackgroundResource(backgroundRes);
            }
            if (giftRes != null) {
                gift.setImageResource(giftRes);
            }
            if (buttonBackgroundRes != null) {
                yes.setBackgroundResource(buttonBackgroundRes);
                no.setBackgroundResource(buttonBackgroundRes);
            }
            if (buttonTextColor != null) {
                yes.setTextColor(buttonTextColor);
                no.setTextColor(buttonTextColor);
            }
            if (titleTextColor != null) {
                confirmQuit.setTextColor(titleTextColor);
                adapter.setTextColor(titleTextColor);
            }

            dialog = new AlertDialog.Builder(activity).setView(content).create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Cancelling restores landscape only when this call rotated the screen. Passing null in
        // portrait clears a listener left from an earlier landscape call. Dismissing, as on yes or
        // an app tap, does not run it.
        dialog.setOnCancelListener(!isLandscape ? null : new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        showDialogDelayed(!isLandscape ? 0 : 1000);
        return true;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void cancelDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public String getOpenCountKey() {
        return openCountKey;
    }

    public int getOpenCountThreshold() {
        return openCountThreshold;
    }

    @Override
    public void onClick(View v) {
        // Only the yes button finishes the activity; the other button cancels, which runs any
        // cancel listener.
        if (v.getId() == R.id.btn_yes) {
            dismissDialog();
            activity.finish();
        } else {
            cancelDialog();
        }
    }
}
