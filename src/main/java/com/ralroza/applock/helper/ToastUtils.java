/*
 * Reuses one static Toast, so a new message replaces the current text instead of queueing another
 * toast.
 */
package com.ralroza.applock.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    public static void show(@NonNull Context context, @StringRes int messageId) {
        show(context, context.getText(messageId));
    }

    public static void show(@NonNull Context context, CharSequence message) {
        // The first call's context creates the toast, and later calls reuse it whatever context
        // they pass.
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
