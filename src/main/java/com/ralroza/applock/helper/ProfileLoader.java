/*
 * Reads all profiles from LockDatabase on a background thread and delivers them to the listener on
 * the main thread, passing the task itself into the query. A null result is replaced by an empty
 * list, so the listener's @NonNull parameter always holds.
 */
package com.ralroza.applock.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralroza.applock.model.Profile;

import java.util.Collections;
import java.util.List;

public class ProfileLoader extends AsyncTask<Void, Void, List<Profile>> {
    private LockDatabase dataManager;
    private ProfileListener listener;

    public interface ProfileListener {
        void onProfilesLoaded(@NonNull List<Profile> profiles);
    }

    public ProfileLoader(@NonNull Context context, ProfileListener listener) {
        dataManager = LockDatabase.getInstance(context);
        this.listener = listener;
    }

    @Override
    protected List<Profile> doInBackground(Void[] params) {
        return loadProfiles(params);
    }

    @Override
    protected void onPostExecute(List<Profile> profiles) {
        deliverProfiles(profiles);
    }

    protected List<Profile> loadProfiles(Void[] params) {
        // params is ignored, because the task takes no arguments; the query alone decides the
        // result.
        return dataManager.loadProfiles(this);
    }

    protected void deliverProfiles(List<Profile> profiles) {
        if (listener != null) {
            listener.onProfilesLoaded(profiles == null ? Collections.<Profile>emptyList() : profiles);
        }
    }
}
