// Stand-in for FirebaseRemoteConfigInfo, which FirebaseRemoteConfig.getInfo returns.
package com.google.firebase.remoteconfig;

/**
 * Firebase's also reports last fetch time and status.
 */
public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings settings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
