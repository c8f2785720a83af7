package com.ralroza.easypermissions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Invisible screen that asks for the permissions PermissionBuilder put in its extras, then reports
 * to the listener handed to start(): granted, or the list still denied. When some are denied and
 * the settings button is on, it first offers the app's settings page.
 */
public class RalroZaPermissionActivity extends AppCompatActivity {
    private static final int REQ_PERMISSIONS = 10;
    private static final int REQ_SETTINGS = 30;

    private static PermissionListener permissionListener;

    private String[] permissions;

    public static void start(Context context, Intent intent, PermissionListener listener) {
        permissionListener = listener;
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissions");
        if (savedInstanceState != null) return;

        CharSequence rationaleMessage = getIntent().getCharSequenceExtra("rationale_message");
        if (TextUtils.isEmpty(rationaleMessage)) {
            requestMissingPermissions();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getIntent().getCharSequenceExtra("rationale_title"))
                    .setMessage(rationaleMessage)
                    .setCancelable(false)
                    .setPositiveButton(getIntent().getCharSequenceExtra("rationale_confirm_text"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestMissingPermissions();
                                }
                            })
                    .show();
        }
    }

    private ArrayList<String> findDeniedPermissions() {
        ArrayList<String> denied = new ArrayList<>();
        if (permissions == null) return denied;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void requestMissingPermissions() {
        ArrayList<String> denied = findDeniedPermissions();
        if (denied.isEmpty()) {
            report(denied);
        } else {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), REQ_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_PERMISSIONS) return;
        final ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty() || !getIntent().getBooleanExtra("setting_button", false)) {
            report(denied);
            return;
        }
        CharSequence settingText = getIntent().getCharSequenceExtra("setting_button_text");
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getCharSequenceExtra("deny_title"))
                .setMessage(getIntent().getCharSequenceExtra("deny_message"))
                .setCancelable(false)
                .setNegativeButton(getIntent().getCharSequenceExtra("denied_dialog_close_text"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                report(denied);
                            }
                        })
                .setPositiveButton(TextUtils.isEmpty(settingText) ? getString(R.string.settings) : settingText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String packageName = getIntent().getStringExtra("package_name");
                                startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + (packageName != null ? packageName : getPackageName()))), REQ_SETTINGS);
                            }
                        })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SETTINGS) {
            report(findDeniedPermissions());
        }
    }

    private void report(ArrayList<String> denied) {
        PermissionListener listener = permissionListener;
        permissionListener = null;
        if (listener != null) {
            if (denied.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied(denied);
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
