package com.ralroza.easypermissions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Entry point of the permission requests and the checks they rest on.
 */
public class PermissionChecker {
    private static final String PREFS_NAME = "easypermissions";

    public static PermissionBuilder with(Context context) {
        return new PermissionBuilder(context);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Records that the user has been asked for these permissions at least once.
     */
    public static void markPermissionsRequested(Context context, String... permissions) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        editor.apply();
    }
}
