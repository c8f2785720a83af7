/*
 * Keeps the app-lock state in SQLite: tbl_lock_info holds a package name, app name and 0/1 lock
 * flag per row, and tbl_profile holds named profiles whose locked packages are one space-separated
 * string that is resolved back into lock-info rows when loaded. Callers share one helper from
 * getInstance, and the data methods synchronize on it so reads and writes do not interleave. Every
 * write opens the writable database, runs in a transaction that commits only if no exception was
 * thrown, then closes the database. Readers close their cursor in a finally block, and errors
 * inside the query or update steps are printed and swallowed, so callers get an empty or partial
 * list, null or false.
 */
package com.ralroza.applock.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.ralroza.applock.model.LockInfo;
import com.ralroza.applock.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class LockDatabase extends SQLiteOpenHelper {
    /**
     * Lazily built by getInstance and then kept for the life of the process.
     */
    private static LockDatabase instance;

    private LockDatabase(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade with the old number the
        // next time the file is opened.
        super(context, "packages.db", null, 2);
    }

    public static LockDatabase getInstance(@NonNull Context context) {
        if (instance == null) {
            // Storing the application context rather than the caller's keeps a short-lived
            // Activity from being held by the static field.
            instance = new LockDatabase(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // isLocked holds 0 or 1, and readers treat a row as locked only when it equals 1.
        // packageName has no uniqueness constraint, so inserting the same package twice leaves two
        // rows.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tbl_lock_info(packageName TEXT, appName TEXT, isLocked BIT DEFAULT (0))");

        // A fresh install gets both tables here, so onUpgrade is not called for it.
        createProfileTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Example: a database created at version 1 and opened by this code (version 2) gets
        // tbl_profile added here; data in tbl_lock_info is left as it was.
        if (oldVersion < 2) {
            // v2 added Profile table
            createProfileTable(sqLiteDatabase);
        }
    }

    private void createProfileTable(SQLiteDatabase sqLiteDatabase) {
        // IF NOT EXISTS lets both onCreate and onUpgrade call this without failing when the table
        // is already there.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS tbl_profile(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, lockedPackages TEXT)");
    }

    public synchronized List<LockInfo> getAllLockInfo() {
        // Same as loadAllLockInfo(null), so the read cannot be cancelled.
        return loadAllLockInfo(null);
    }

    public synchronized List<LockInfo> loadAllLockInfo(AsyncTask asyncTask) {
        return queryLockInfo(null, asyncTask);
    }

    public synchronized List<LockInfo> loadLockInfo(boolean isLocked, AsyncTask asyncTask) {
        // Example: loadLockInfo(true, task) passes the clause "isLocked = 1", and false passes
        // "isLocked = 0".
        return queryLockInfo("isLocked = " + (isLocked ? 1 : 0), asyncTask);
    }

    /**
     * A null whereClause selects every row. When the task is cancelled or reading throws, the rows
     * built so far are returned, so the list can be partial.
     */
    private synchronized List<LockInfo> queryLockInfo(String whereClause, AsyncTask asyncTask) {
        Cursor cursor = null;
        List<LockInfo> lockInfoList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            cursor = sqLiteDatabase.query("tbl_lock_info", null, whereClause, null, null, null, null);
            // Indexes are looked up once before the loop; if a column is missing,
            // getColumnIndexOrThrow throws and the catch below yields an empty list.
            int indexPackageName = cursor.getColumnIndexOrThrow("packageName");
            int indexAppName = cursor.getColumnIndexOrThrow("appName");
            int indexIsLocked = cursor.getColumnIndexOrThrow("isLocked");
            while (cursor.moveToNext()) {
                // Checked once per row so a cancelled task stops the scan early.
                if (asyncTask != null && asyncTask.isCancelled()) {
                    return lockInfoList;
                }
                LockInfo lockInfo = new LockInfo(cursor.getString(indexPackageName));
                lockInfo.setAppName(cursor.getString(indexAppName));
                lockInfo.setLocked(cursor.getInt(indexIsLocked) == 1);
                lockInfoList.add(lockInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return lockInfoList;
    }

    /**
     * Rewrites name and flag on every row whose packageName matches the info's package name, bound
     * as the LIKE pattern; when nothing matches, no row is added, which is what insertLockInfo is
     * for.
     */
    public synchronized void updateLockInfo(LockInfo lockInfo) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("appName", lockInfo.getAppName());
            // The boolean is stored as 1 or 0, the values the readers compare against.
            contentValues.put("isLocked", lockInfo.isLocked());

            sqLiteDatabase.update("tbl_lock_info", contentValues,
                    "packageName like ?",
                    new String[]{lockInfo.getPackageName()});

            // Reached only when no exception was thrown; without it, endTransaction rolls the
            // update back.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            // After this close, the next getWritableDatabase or getReadableDatabase call reopens
            // the file.
            sqLiteDatabase.close();
        }
    }

    /**
     * True only when a row matches the package and has isLocked 1; no row, an unlocked row or a
     * query error all give false.
     */
    public synchronized boolean isPackageLocked(String packageName) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            cursor = sqLiteDatabase.query(
                    "tbl_lock_info",
                    null,
                    "packageName like ? and isLocked = ?",
                    new String[]{packageName, "1"},
                    null,
                    null,
                    null);
            // moveToFirst is true when the query returned at least one row.
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return false;
    }

    /**
     * Removes every row matching the package name, duplicates included.
     */
    public synchronized void deleteLockInfo(LockInfo lockInfo) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete("tbl_lock_info",
                    "packageName like ?",
                    new String[]{lockInfo.getPackageName()});

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * All deletes share one transaction: an exception on any of them skips the commit and undoes
     * the earlier ones. An empty list commits with nothing changed.
     */
    public synchronized void deleteLockInfos(List<LockInfo> lockInfoList) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            for (LockInfo lockInfo : lockInfoList) {
                sqLiteDatabase.delete("tbl_lock_info",
                        "packageName like ?",
                        new String[]{lockInfo.getPackageName()});
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * Adds a new row without checking for an existing one with the same package.
     */
    public synchronized void insertLockInfo(LockInfo lockInfo) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("packageName", lockInfo.getPackageName());
            contentValues.put("appName", lockInfo.getAppName());
            contentValues.put("isLocked", lockInfo.isLocked());

            sqLiteDatabase.insert("tbl_lock_info", null, contentValues);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * One transaction for the whole batch, so an exception while building or inserting any row
     * leaves none of the batch stored.
     */
    public synchronized void insertLockInfos(List<LockInfo> lockInfoList) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();

        try {
            for (LockInfo lockInfo : lockInfoList) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("packageName", lockInfo.getPackageName());
                contentValues.put("appName", lockInfo.getAppName());
                contentValues.put("isLocked", lockInfo.isLocked());

                sqLiteDatabase.insert("tbl_lock_info", null, contentValues);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * Makes the given list the exact locked set. Example: with A locked and B unlocked, passing
     * [B] leaves A at 0 and B at 1. setAllLocked commits and closes its own transaction before
     * this one opens.
     */
    public synchronized void updateLockedPackages(ArrayList<LockInfo> lockInfoList) {
        setAllLocked(false);

        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();

        try {
            ContentValues contentValues = new ContentValues();
            // One ContentValues serves every row because only the flag changes.
            contentValues.put("isLocked", 1);
            for (LockInfo lockInfo : lockInfoList) {
                sqLiteDatabase.update("tbl_lock_info", contentValues,
                        "packageName like ?", new String[]{lockInfo.getPackageName()});
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * A null where clause applies the update to every row in the table.
     */
    private synchronized void setAllLocked(boolean isLocked) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("isLocked", isLocked ? 1 : 0);
            sqLiteDatabase.update("tbl_lock_info", contentValues, null, null);

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * Not synchronized itself; setAllLocked takes the lock.
     */
    public void lockAll() {
        setAllLocked(true);
    }

    public void unlockAll() {
        setAllLocked(false);
    }

    /**
     * Returns the first matching row as a LockInfo, or null when nothing matches or the query
     * fails.
     */
    public synchronized LockInfo getLockInfo(String packageName) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            cursor = sqLiteDatabase.query("tbl_lock_info", null,
                    "packageName like ?",
                    new String[]{packageName}, null, null, null);

            if (cursor.moveToFirst()) {
                LockInfo lockInfo = new LockInfo(cursor.getString(
                        cursor.getColumnIndexOrThrow("packageName")));
                lockInfo.setAppName(cursor.getString(
                        cursor.getColumnIndexOrThrow("appName")));
                lockInfo.setLocked(cursor.getInt(
                        cursor.getColumnIndexOrThrow("isLocked")) == 1);
                return lockInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * Null-safe and swallows close errors, so the finally blocks that call it never throw from
     * here.
     */
    private synchronized void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * insert returns the new _id, or -1 on failure, and that value is stored on the profile so
     * updateProfile and deleteProfile can find the row. lockedPackages is stored as given, and
     * loadProfiles splits it on spaces.
     */
    public synchronized void addProfile(Profile profile) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", profile.getName());
            contentValues.put("lockedPackages", profile.getLockedPackageNames());
            long insertedId = sqLiteDatabase.insert("tbl_profile", null, contentValues);
            profile.setId((int) insertedId);

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    /**
     * Each profile row costs one extra tbl_lock_info query per stored package name.
     */
    public synchronized List<Profile> loadProfiles(AsyncTask asyncTask) {
        Cursor cursor = null;
        List<Profile> profileList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        try {
            cursor = sqLiteDatabase.query("tbl_profile", null, null, null, null, null, null);
            int indexId = cursor.getColumnIndexOrThrow("_id");
            int indexName = cursor.getColumnIndexOrThrow("name");
            int indexPackages = cursor.getColumnIndexOrThrow("lockedPackages");
            while (cursor.moveToNext()) {
                if (asyncTask != null && asyncTask.isCancelled()) {
                    return profileList;
                }
                // Passing the same task lets a cancel stop the inner package lookups too; the
                // check above then returns on the next row.
                Profile profile = new Profile(cursor.getInt(indexId),
                        cursor.getString(indexName),
                        queryLockInfoByPackages(cursor.getString(indexPackages), asyncTask));
                profileList.add(profile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return profileList;
    }

    // Packages are stored space-separated; each one is looked up in the lock info table
    private ArrayList<LockInfo> queryLockInfoByPackages(String packages, AsyncTask asyncTask) {
        ArrayList<LockInfo> lockInfos = new ArrayList<>();
        // split runs before the try, so a null package string throws to loadProfiles, which
        // returns the profiles built so far. Example: "a b" gives lookups for "a" and "b"; a name
        // with no lock-info row is left out of the list.
        String targetPackages[] = packages.split(" ");
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = null;
        try {
            for (String pkg : targetPackages) {
                if (asyncTask != null && asyncTask.isCancelled()) {
                    return lockInfos;
                }
                // Closes the previous iteration's cursor before it is replaced; the finally block
                // closes the last one.
                closeCursor(cursor);
                cursor = sqLiteDatabase.query("tbl_lock_info", null,
                        "packageName like ?", new String[]{pkg},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    LockInfo lockInfo = new LockInfo(cursor.getString(
                            cursor.getColumnIndexOrThrow("packageName")));
                    lockInfo.setAppName(cursor.getString(
                            cursor.getColumnIndexOrThrow("appName")));
                    lockInfo.setLocked(cursor.getInt(
                            cursor.getColumnIndexOrThrow("isLocked")) == 1);
                    lockInfos.add(lockInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return lockInfos;
    }

    public synchronized void updateProfile(Profile profile) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", profile.getName());
            contentValues.put("lockedPackages", profile.getLockedPackageNames());
            sqLiteDatabase.update("tbl_profile", contentValues,
                    "_id = " + profile.getId(), null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }

    public synchronized void deleteProfile(Profile profile) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        try {
            // Matches by the same _id rule as updateProfile; an unknown id deletes nothing.
            sqLiteDatabase.delete("tbl_profile", "_id = " + profile.getId(),
                    null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
        }
    }
}
