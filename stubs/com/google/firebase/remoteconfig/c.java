// Stand-in for FirebaseRemoteConfigSettings (a() = isDeveloperModeEnabled) and its Builder (c.a)
// under the names the code calls.
package com.google.firebase.remoteconfig;

public class c {
    private final boolean developerMode;

    private c(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public boolean a() {
        return developerMode;
    }

    public static class a {
        private boolean developerMode;

        /** setDeveloperModeEnabled */
        public a a(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        /** build */
        public c a() {
            return new c(developerMode);
        }
    }
}
