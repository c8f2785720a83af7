package com.ralroza.easypermissions;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Result of a permission request: every permission granted, or the list of those denied.
 */
public interface PermissionListener {
    void onGranted();

    void onDenied(@NonNull ArrayList<String> deniedPermissions);
}
