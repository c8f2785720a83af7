/*
 * Gives the package-lookup flag that matches uninstalled packages one shared name.
 */
package com.ralroza.applock.helper;

import android.content.pm.PackageManager;

public class PackageFlags {
    // PackageManager.GET_UNINSTALLED_PACKAGES before API 24, the same value on every API level
    public static final int UNINSTALLED_PACKAGES_FLAG = PackageManager.MATCH_UNINSTALLED_PACKAGES;
}
