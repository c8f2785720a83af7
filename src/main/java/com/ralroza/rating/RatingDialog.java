/*
 * Shows a three-button rating prompt until the user answers it, and keeps the answer as a flag in
 * a private shared-preferences file. Callers chain setAccentColor and setOnRateListener, then call
 * show(). show() reads the flag, builds and shows an AlertDialog, and only then tints its buttons.
 * The positive and negative buttons both set the flag, and the positive one also calls the
 * listener. The neutral button has no handler, so the flag stays unset.
 */
package com.ralroza.rating;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.ralroza.applock.R;

/**
 * Asks the user to rate the app. "Rate now" and "No, thanks" answer the prompt, after which show()
 * no longer shows it; "Later" or cancelling leaves it to be asked again.
 */
public class RatingDialog {
    /**
     * This class only ever writes true under this key, so once either answer is given, show()
     * keeps returning false.
     */
    private static final String PREFS_NAME = "ralroza_rating";
    private static final String KEY_ANSWERED = "answered";

    private final Activity activity;
    /**
     * Holds a resolved colour int, not a resource id. Null keeps the dialog's default button
     * colours.
     */
    private Integer accentColor;
    private OnRateListener listener;

    public RatingDialog(Activity activity) {
        this.activity = activity;
    }

    public RatingDialog setAccentColor(@ColorRes int colorRes) {
        // The colour is resolved at once against the activity, so an unknown resource id throws
        // here rather than in show().
        this.accentColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public RatingDialog setOnRateListener(OnRateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns whether the dialog was shown: false once it has been answered or when the activity
     * is finishing.
     */
    public boolean show() {
        // The two click handlers below capture this prefs object, which is why it is final.
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Both conditions are checked before anything is built, so no dialog is attached to an
        // activity that is going away.
        if (prefs.getBoolean(KEY_ANSWERED, false) || activity.isFinishing()) {
            return false;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // apply() writes to disk in the background but updates the in-memory value
                        // at once, so a show() call right after this already returns false.
                        prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                        // The listener may be unset. The answer is recorded either way.
                        if (listener != null) {
                            listener.onRate();
                        }
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .show();
        // This runs after show(), because AlertDialog.getButton returns null until the dialog has
        // been shown.
        if (accentColor != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accentColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accentColor);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(accentColor);
        }
        return true;
    }

    public interface OnRateListener {
        void onRate();
    }
}
