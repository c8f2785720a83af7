/*
 * Loads lock entries from LockDatabase on a background thread and hands the list to the listener
 * on the main thread. A Boolean argument selects loadLockInfo with that flag; with no argument,
 * every entry is loaded through loadAllLockInfo. The task passes itself into each database call.
 */
package com.ralroza.applock.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralroza.applock.model.LockInfo;

import java.util.List;

public class LockInfoLoader extends AsyncTask<Boolean, Void, List<LockInfo>> {
    private LockDatabase dataManager;
    private LockInfoListener listener;

    public interface LockInfoListener {
        void onLockInfosLoaded(List<LockInfo> lockInfos);
    }

    public LockInfoLoader(@NonNull Context context, LockInfoListener listener) {
        dataManager = LockDatabase.getInstance(context);
        this.listener = listener;
    }

    @Override
    protected List<LockInfo> doInBackground(Boolean[] params) {
        return loadLockInfos(params);
    }

    @Override
    protected void onPostExecute(List<LockInfo> infos) {
        deliverLockInfos(infos);
    }

    protected List<LockInfo> loadLockInfos(Boolean[] params) {
        if (params != null && params.length > 0) {
            return dataManager.loadLockInfo(params[0], this);
        }
        return dataManager.loadAllLockInfo(this);
    }

    protected void deliverLockInfos(List<LockInfo> infos) {
        if (listener != null) {
            // A null list from the database is passed on unchanged, so the listener must handle
            // null.
            listener.onLockInfosLoaded(infos);
        }
    }
}
