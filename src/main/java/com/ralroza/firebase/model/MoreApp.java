/*
 * Describes one promoted app as read through Gson: its display name, package name and icon
 * address, exposed by read-only getters.
 */
package com.ralroza.firebase.model;

import com.google.gson.annotations.SerializedName;

public class MoreApp {
    @SerializedName("appName")
    private String appName;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("iconUrl")
    private String iconUrl;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String toString() {
        return "MoreApp{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }
}
