// Stand-in for FirebaseRemoteConfig under the name the code calls: holds no values ("" and 0),
// and each fetch completes unsuccessfully.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.f;

public class a {
    private static final a INSTANCE = new a();
    private c settings = new c.a().a();

    /** getInstance */
    public static a a() {
        return INSTANCE;
    }

    /** setConfigSettings */
    public void a(c settings) {
        this.settings = settings;
    }

    /** setDefaults(xml resource) */
    public void a(int resourceId) {
    }

    /** getInfo */
    public b c() {
        return new b(settings);
    }

    /** fetch(cacheExpirationSeconds) */
    public f<Void> a(long cacheExpiration) {
        return new f<>();
    }

    /** activateFetched */
    public boolean b() {
        return false;
    }

    /** getString */
    public String b(String key) {
        return "";
    }

    /** getLong */
    public long a(String key) {
        return 0;
    }
}
