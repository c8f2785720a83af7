// Stand-in for FirebaseRemoteConfigInfo (a() = getConfigSettings), which remote config's c() returns.
package com.google.firebase.remoteconfig;

public class b {
    private final c settings;

    b(c settings) {
        this.settings = settings;
    }

    public c a() {
        return settings;
    }
}
