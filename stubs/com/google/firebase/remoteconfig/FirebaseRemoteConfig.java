// Stand-in for FirebaseRemoteConfig: holds no values ("" and 0), and each fetch completes
// unsuccessfully.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Defaults from an XML resource. */
    public void setDefaults(int resourceId) {
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>();
    }

    public boolean activateFetched() {
        return false;
    }

    /**
     * Always empty, even for keys with XML defaults, which Firebase would return instead.
     */
    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0;
    }
}
