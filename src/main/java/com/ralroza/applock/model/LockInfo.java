/*
 * Holds one row of the app lock list: a package name with its display name and lock flag, plus
 * cached application info, icon and an optional native ad. Real apps are built from a package
 * name, while the static factories build pseudo-entries for ads and the two categories, which are
 * later told apart by their reserved package names. Icons and app info are filled in later by
 * handing this object to AppIconLoader on the thread pool and copying the result back through
 * copyFrom. Only the package name, name, lock flag and application info pass through a Parcel, so
 * the icon and ad are lost on that path.
 */
package com.ralroza.applock.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.util.ObjectsCompat;
import android.view.View;
import android.widget.ImageView;

import com.ralroza.applock.helper.AppIconLoader;
import com.ralroza.applock.widget.LockInfoAdapter;
import com.ralroza.firebase.ads.NativeAds;

public class LockInfo implements Parcelable {
    public static final Creator<LockInfo> CREATOR = new Creator<LockInfo>() {
        @Override
        public LockInfo createFromParcel(Parcel in) {
            return new LockInfo(in);
        }

        @Override
        public LockInfo[] newArray(int size) {
            return new LockInfo[size];
        }
    };

    private String packageName;
    private String appName;
    private boolean isLocked;

    private ApplicationInfo appInfo;
    private Drawable appIcon;

    private NativeAds ad;

    /**
     * Reads fields in exactly the order writeToParcel writes them: two strings, a byte that is
     * nonzero for locked, then the ApplicationInfo. The icon and ad stay null.
     */
    protected LockInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        isLocked = in.readByte() != 0;
        appInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
    }

    /**
     * Only the package name is set here; appName stays null until setAppName or copyFrom, and
     * isLocked starts false.
     */
    public LockInfo(String packageName) {
        this.packageName = packageName;
    }

    public static LockInfo createAd(NativeAds ad, int id) {
        // The id makes each ad entry's package name unique, so id 3 gives
        // "com.ralroza.applock.ADS3", and two ad entries never compare equal even though equals
        // ignores the ad itself.
        LockInfo lockInfo = new LockInfo("com.ralroza.applock.ADS" + id);
        lockInfo.ad = ad;
        return lockInfo;
    }

    public static LockInfo createSensitiveCategory() {
        // The reserved package name is what isSensitiveCategory matches, and the name is set to
        // empty instead of being left null.
        LockInfo lockInfo = new LockInfo("com.ralroza.applock.SENSITIVE_CATEGORY");
        lockInfo.appName = "";// this is not an app name
        return lockInfo;
    }

    public static LockInfo createGeneralCategory() {
        // The reserved package name is what isGeneralCategory matches, and the name is set to
        // empty instead of being left null.
        LockInfo lockInfo = new LockInfo("com.ralroza.applock.GENERAL_CATEGORY");
        lockInfo.appName = "";// this is not an app name
        return lockInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    /**
     * With a cached icon the view is updated at once. Otherwise an AppIconLoader gets the view and
     * this entry on the shared thread pool, and its callback copies the loaded entry's fields into
     * this one.
     */
    public void loadIcon(@NonNull ImageView icon) {
        if (this.appIcon == null) {
            new AppIconLoader(icon.getContext(), icon, appInfo, new AppIconLoader.IconLoadListener() {
                @Override
                public void onIconLoaded(LockInfo info) {
                    copyFrom(info);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(appIcon);
        }
    }

    /**
     * Overwrites every field except ad, so equals and hashCode give different results afterwards.
     * Both loader callbacks go through here.
     */
    public void copyFrom(LockInfo info) {
        this.packageName = info.packageName;
        this.appName = info.appName;
        this.isLocked = info.isLocked;
        this.appInfo = info.appInfo;
        this.appIcon = info.appIcon;
    }

    /**
     * Starts a loader with no view, then copies the result in and asks the adapter to redraw this
     * entry's row. The index is looked up when the callback runs, not when loading starts.
     */
    public void loadAppInfo(@NonNull final LockInfoAdapter adapter) {
        new AppIconLoader(adapter.getContext(), null, appInfo, new AppIconLoader.IconLoadListener() {
            @Override
            public void onIconLoaded(LockInfo info) {
                copyFrom(info);
                adapter.notifyItemChanged(adapter.indexOf(LockInfo.this));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    public void setAppName(String appName) {
        this.appName = appName;// app name
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    /**
     * Equality covers the package name, name, lock flag, application info and icon but not the ad.
     * hashCode uses the same five fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LockInfo lockInfo = (LockInfo) o;
        return isLocked == lockInfo.isLocked &&
                ObjectsCompat.equals(packageName, lockInfo.packageName) &&
                ObjectsCompat.equals(appName, lockInfo.appName) &&
                ObjectsCompat.equals(appInfo, lockInfo.appInfo) &&
                ObjectsCompat.equals(appIcon, lockInfo.appIcon);
    }

    /**
     * True only when the package name exactly matches one of a fixed list; the group after the
     * Default apps marker covers platform system apps. Category and ad entries never match,
     * because their reserved names are not in the list.
     */
    public boolean isCommonApp() {
        return "com.facebook.katana".equals(packageName)
                || "com.facebook.orca".equals(packageName)
                || "com.facebook.lite".equals(packageName)
                || "com.facebook.mlite".equals(packageName)
                || "com.instagram.android".equals(packageName)
                || "com.twitter.android".equals(packageName)
                || "com.whatsapp".equals(packageName)
                || "com.whatsapp.w4b".equals(packageName)
                || "com.skype.raider".equals(packageName)
                || "com.skype.m2".equals(packageName)
                || "com.skype.insiders".equals(packageName)
                || "com.viber.voip".equals(packageName)
                || "com.google.android.apps.photos".equals(packageName)
                || "com.google.android.contacts".equals(packageName)
                || "com.google.android.gm".equals(packageName)
                || "com.google.android.talk".equals(packageName)
                || "com.google.android.apps.plus".equals(packageName)
                || "com.google.android.apps.inbox".equals(packageName)
                || "com.google.android.gm.lite".equals(packageName)
                || "com.zing.zalo".equals(packageName)
                || "jp.naver.line.android".equals(packageName)
                || "com.samsung.android.contacts".equals(packageName)
                || "com.sonyericsson.conversations".equals(packageName)
                || "com.samsung.android.email.provider".equals(packageName)
                || "com.samsung.android.email.ui".equals(packageName)
                || "com.sec.android.gallery3d".equals(packageName)
                || "com.samsung.android.messaging".equals(packageName)
                || "com.samsung.android.videolist".equals(packageName)
                || "com.sec.android.app.samsungapps".equals(packageName)
                || "com.android.email".equals(packageName)
                || "com.sonyericsson.album".equals(packageName)
                || "com.sonyericsson.android.socialphonebook".equals(packageName)
                || "com.lge.email".equals(packageName)
                // Default apps
                || "com.android.settings".equals(packageName)
                || "com.android.vending".equals(packageName)
                || "com.android.contacts".equals(packageName)
                || "com.android.mms".equals(packageName)
                || "com.android.gallery3d".equals(packageName)
                || "com.google.android.dialer".equals(packageName)
                || "com.google.android.apps.messaging".equals(packageName)
                || "com.android.systemui".equals(packageName)
                || "com.android.phone".equals(packageName);
    }

    /**
     * True for an ordinary installed app: anything that is not a category pseudo-entry, not an ad
     * entry and not on the common list.
     */
    public boolean isCustomApp(){
        return !isGeneralCategory() && !isSensitiveCategory() && !hasAd() && !isCommonApp();
    }

    /**
     * Matches the reserved name from createSensitiveCategory. packageName must not be null here,
     * because equals is called on it.
     */
    public boolean isSensitiveCategory() {
        return packageName.equals("com.ralroza.applock.SENSITIVE_CATEGORY");
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(packageName, appName, isLocked, appInfo, appIcon);
    }

    /**
     * Matches the reserved name from createGeneralCategory. packageName must be non-null for the
     * same reason as in isSensitiveCategory.
     */
    public boolean isGeneralCategory() {
        return packageName.equals("com.ralroza.applock.GENERAL_CATEGORY");
    }

    public NativeAds getAd() {
        return ad;
    }

    public boolean hasAd() {
        return ad != null;
    }

    @Override
    public String toString() {
        return "LockInfo{" +
                "packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", isLocked=" + isLocked +
                ", appInfo=" + appInfo +
                ", appIcon=" + appIcon +
                '}';
    }

    /**
     * Writes only the four fields the Parcel constructor reads back, in the same order. appIcon
     * and ad are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeByte((byte) (isLocked ? 1 : 0));
        dest.writeParcelable(appInfo, flags);
    }
}
