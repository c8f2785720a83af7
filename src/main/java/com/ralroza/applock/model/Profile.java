/*
 * Groups a profile id, a name and a list of LockInfo entries, and carries them through a Parcel.
 * The ids -1 and -2 mark the default and system profiles built by the two factories, which start
 * with no name and no list. setLockedApps gives the list its display order: the sensitive category
 * first, then common apps, then the general category, then all other apps. Equality and hashing
 * ignore the id.
 */
package com.ralroza.applock.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ObjectsCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Profile implements Parcelable {
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
    private int id;
    private String name;
    private ArrayList<LockInfo> lockedApps;

    public Profile() {

    }

    /**
     * Stores the list exactly as given, without sorting. Call setLockedApps to get the display
     * order.
     */
    public Profile(int id, String name, ArrayList<LockInfo> lockedApps) {
        this.id = id;
        this.name = name;
        this.lockedApps = lockedApps;
    }

    /**
     * Reads the id, name and list in the order writeToParcel writes them. Entries come back
     * through LockInfo.CREATOR without icons or ads, and the list is not re-sorted.
     */
    protected Profile(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.lockedApps = in.createTypedArrayList(LockInfo.CREATOR);
    }

    public static Profile createDefaultProfile() {
        return new Profile(-1, null, null);
    }

    public static Profile createSystemProfile() {
        return new Profile(-2, null, null);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list is stored by reference and sorted in place, so the caller's list is reordered too.
     * Example: [Zeta, general category, Alpha (common), sensitive category] becomes [sensitive
     * category, Alpha, general category, Zeta].
     */
    public void setLockedApps(ArrayList<LockInfo> lockedApps) {
        this.lockedApps = lockedApps;
        // Sort lockedApps
        if (lockedApps != null)
            Collections.sort(lockedApps, new Comparator<LockInfo>() {
                // Names are read only when both entries are common apps or both are ordinary apps,
                // so those entries need a non-null app name or the sort throws.
                @Override
                public int compare(LockInfo i1, LockInfo i2) {
                    if (i1.isSensitiveCategory()) return -1;
                    if (i2.isSensitiveCategory()) return 1;
                    // If i1 is a common app, this name should be placed at top
                    if (i1.isCommonApp() && !i2.isCommonApp()) {
                        // Common apps rank above everything except the sensitive category,
                        // including the general category.
                        return -1;
                    } else if (i2.isCommonApp() && !i1.isCommonApp()) {
                        return 1;
                    } else if (i1.isCommonApp() && i2.isCommonApp()) {
                        // Both are common app
                        return i1.getAppName().compareToIgnoreCase(i2.getAppName());
                    }
                    // Next priority is the general category
                    if (i1.isGeneralCategory()) return -1;
                    if (i2.isGeneralCategory()) return 1;
                    // Other app-names are sorted alphabetically
                    return i1.getAppName().compareToIgnoreCase(i2.getAppName());
                }
            });
    }

    public String getName() {
        return name;
    }

    public ArrayList<LockInfo> getLockedApps() {
        return lockedApps;
    }

    /**
     * Joins package names with single spaces. Example: [a.b, c.d] gives "a.b c.d".
     * A null list gives "".
     */
    public String getLockedPackageNames() {
        if (lockedApps == null) return "";
        StringBuilder packageNames = new StringBuilder();
        for (LockInfo lockInfo : lockedApps)
            packageNames.append(lockInfo.getPackageName()).append(" ");
        // trim drops the trailing space the loop leaves behind, so an empty list also gives an
        // empty string.
        return packageNames.toString().trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isDefaultProfile() {
        return this.id == -1;// -1: default profile
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Profile profile = (Profile) o;
        return ObjectsCompat.equals(name, profile.name) &&
                ObjectsCompat.equals(lockedApps, profile.lockedApps);
    }

    public boolean isSystemProfile() {
        return this.id == -2;// -2: system profile
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(name, lockedApps);
    }

    @Override
    public String toString() {
        return "Profile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", lockedApps=" + lockedApps +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.lockedApps);
    }
}
