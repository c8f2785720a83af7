/*
 * Asks whether to lock an app described by the LockInfo passed in the "lock_info" extra, using a
 * dialog that cannot be cancelled. Yes marks the LockInfo as locked and saves it through
 * LockDatabase. Either button then dismisses the dialog, which sends a local "APP_INSTALLED"
 * broadcast carrying the LockInfo and finishes the activity.
 */
package com.ralroza.applock.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.LockDatabase;
import com.ralroza.applock.model.LockInfo;

import java.util.Locale;

public class NewAppInstallLocker extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final LockInfo lockInfo = intent.getParcelableExtra("lock_info");
        // AlertDialog runs a button's listener before dismissing. After Yes, the dismiss listener
        // therefore broadcasts a LockInfo already set to locked; after No, the unchanged one is
        // sent.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(R.layout.dialog_new_app_locker)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        lockInfo.setLocked(true);
                        LockDatabase.getInstance(NewAppInstallLocker.this).updateLockInfo(lockInfo);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(NewAppInstallLocker.this);
                        Intent intent = new Intent("com.ralroza.applock.APP_INSTALLED");
                        intent.putExtra("lock_info", lockInfo);
                        localBroadcastManager.sendBroadcast(intent);
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
        // Looked up only after show(), because a layout given to setView is inflated when the
        // dialog is shown. The null check covers a layout without this id.
        TextView tvLockNewApp = alertDialog.findViewById(R.id.tv_lock_new_app);
        if (tvLockNewApp != null) {
            // Joins the localized prompt and the app name with a space and a question mark, e.g.
            // prompt "Lock" and name "Maps" give "Lock Maps?".
            tvLockNewApp.setText(
                    String.format(Locale.getDefault(), "%s %s?", getString(R.string.msg_lock_new_app), lockInfo.getAppName()));
        }
    }
}
