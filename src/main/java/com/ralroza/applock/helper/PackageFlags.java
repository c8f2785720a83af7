package com.ralroza.applock.helper;

import android.os.Build;

public class PackageFlags {
    public static final int META_DATA_FLAG;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        // PackageManager.GET_UNINSTALLED_PACKAGES, the same value on every API level
        META_DATA_FLAG = 8192;
    }
}
