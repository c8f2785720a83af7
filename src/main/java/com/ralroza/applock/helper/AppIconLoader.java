/*
 * Loads an app's icon off the main thread and shows it on the main thread. doInBackground fills
 * the first LockInfo with its ApplicationInfo and icon, looking the ApplicationInfo up by package
 * name when none was passed in. onPostExecute then puts that icon into the ImageView, if the view
 * is still alive, and hands the same LockInfo to the listener. A null result from a failed lookup
 * skips both steps.
 */
package com.ralroza.applock.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.ralroza.applock.model.LockInfo;

import java.lang.ref.WeakReference;

public class AppIconLoader extends AsyncTask<LockInfo, Void, LockInfo> {
    /**
     * Held weakly so a pending load does not keep a recycled or destroyed view in memory; it stays
     * null when no view was passed in.
     */
    private WeakReference<ImageView> iconViewRef;
    private PackageManager packageManager;
    private ApplicationInfo appInfo;
    private IconLoadListener listener;

    public interface IconLoadListener {
        void onIconLoaded(LockInfo lockInfo);
    }

    public AppIconLoader(@NonNull Context context, ImageView iconView,
            ApplicationInfo appInfo, IconLoadListener listener) {
        this.packageManager = context.getPackageManager();
        if (iconView != null) {
            this.iconViewRef = new WeakReference<>(iconView);
        }
        this.appInfo = appInfo;
        this.listener = listener;
    }

    @Override
    protected LockInfo doInBackground(LockInfo[] params) {
        return loadIcon(params);
    }

    @Override
    protected void onPostExecute(LockInfo lockInfo) {
        showIcon(lockInfo);
    }

    protected LockInfo loadIcon(LockInfo[] params) {
        if (params != null && params.length > 0) {
            try {
                // A supplied ApplicationInfo is reused; otherwise the lookup also matches
                // uninstalled packages, and its result is stored back on the LockInfo.
                if (appInfo == null) {
                    appInfo = packageManager.getApplicationInfo(params[0].getPackageName(),
                            PackageFlags.UNINSTALLED_PACKAGES_FLAG);
                    params[0].setAppInfo(appInfo);
                }
                params[0].setAppIcon(packageManager.getApplicationIcon(appInfo));
                return params[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void showIcon(LockInfo lockInfo) {
        if (lockInfo == null) {
            return;
        }
        if (iconViewRef != null) {
            ImageView iconView = iconViewRef.get();
            if (iconView != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(lockInfo.getAppIcon());
            }
        }
        if (listener != null) {
            listener.onIconLoaded(lockInfo);
        }
    }
}
