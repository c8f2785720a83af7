/*
 * Static helpers for the lock screens. They keep a list of the app's own open activities so those
 * can be finished together, and they store and check the pattern and PIN in the app's private
 * files directory. The launchers for home, the store and URLs first record in PreferenceHelper
 * which package is about to open. A pattern is stored as the SHA-1 digest of one byte per cell,
 * while a passcode is stored as Base64 text; each check rebuilds the same form and compares the
 * bytes. A missing or empty file makes every check return false.
 */
package com.ralroza.applock.helper;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.ralroza.applock.activity.ForgotPassword;
import com.ralroza.applock.activity.NewAppInstallLocker;
import com.ralroza.applock.activity.PatternSelfUnlock;
import com.ralroza.applock.activity.PatternUnlock;
import com.ralroza.applock.activity.PinSelfUnlock;
import com.ralroza.applock.activity.PinUnlock;
import com.ralroza.applock.activity.Splash;
import com.ralroza.applock.model.LockInfo;
import com.ralroza.applock.widget.LockPatternView;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LockHelper {
    /**
     * Null until the first activity is tracked, so every reader checks for null first.
     */
    private static List<Activity> activityStack;

    public static void trackActivity(Activity activity) {
        // Splash, unlock, forgot-password and new-install screens are never added, so
        // finishAllActivities leaves them running.
        if (activity instanceof Splash
                || activity instanceof PatternSelfUnlock
                || activity instanceof PatternUnlock
                || activity instanceof PinSelfUnlock
                || activity instanceof PinUnlock
                || activity instanceof ForgotPassword
                || activity instanceof NewAppInstallLocker) {
            return;
        }
        if (activityStack == null) {
            activityStack = Collections.synchronizedList(new ArrayList<Activity>());
        }
        activityStack.add(activity);
    }

    public static void untrackActivity(Activity activity) {
        if (activityStack != null) {
            activityStack.remove(activity);
        }
    }

    public static void finishAllActivities() {
        if (activityStack == null || activityStack.isEmpty()) {
            return;
        }
        // Activities already finishing are skipped. Clearing once after the loop, rather than
        // removing entries inside it, avoids a ConcurrentModificationException during iteration.
        for (Activity activity : activityStack) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    private static File gestureFile(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "gesture.key");
    }

    private static File passcodeFile(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "passcode.key");
    }

    public static void saveLastLoadPackageName(@NonNull Context context, String packageName) {
        PreferenceHelper.getInstance(context).putString("last_load_package_name", packageName);
    }

    public static void goHome(Activity activity) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required because the home screen runs in another task. The calling activity
        // finishes only when the start succeeded.
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            activity.startActivity(startMain);
            activity.finish();
        } catch (ActivityNotFoundException ae) {
            ae.printStackTrace();
        }
    }

    public static boolean openAppInStore(Context context, String appPackageName) {
        try {
            // The store package is recorded before the launch. If no activity handles market
            // links, the web URL is tried instead and its resolved browser is recorded; false
            // means both launches failed.
            saveLastLoadPackageName(context, "com.android.vending");
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                    appPackageName)));
        } catch (Exception e) {
            try {
                String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
                openUrl(context, url);
            } catch (Exception e1) {
                return false;
            }
        }
        return true;
    }

    public static void openUrl(Context context, String url) {
        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // MATCH_DEFAULT_ONLY finds the activity that would handle the intent. The package is saved
        // only when one resolves, but startActivity still runs and can throw when none does.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(browseIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            saveLastLoadPackageName(context, resolveInfo.activityInfo.packageName);
        }
        context.startActivity(browseIntent);
    }

    public static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // Without AppOpsManager, or when any lookup throws, access counts as granted, just
                // as it does before Lollipop.
                if (appOpsManager == null) {
                    return true;
                } else {
                    int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            applicationInfo.uid, applicationInfo.packageName);
                    // Only MODE_ALLOWED returns true; MODE_IGNORED and MODE_DEFAULT both give
                    // false.
                    return (mode == AppOpsManager.MODE_ALLOWED);
                }
            } catch (Exception e) {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * A linear scan. packageName must not be null here, because it is the receiver of equals.
     */
    public static boolean hasLockedPackage(List<LockInfo> infos, String packageName) {
        for (LockInfo lockInfo : infos) {
            if (packageName.equals(lockInfo.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasResolvedPackage(List<ResolveInfo> infos, String packageName) {
        for (ResolveInfo resolveInfo : infos) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void saveGesture(@NonNull Context context, List<LockPatternView.PatternCell> pattern) {
        if (pattern == null) {
            return;
        }

        try {
            // RandomAccessFile does not truncate, so the old file is deleted first; otherwise a
            // shorter new digest would keep stale trailing bytes from a longer one.
            deleteGesture(context);

            final byte[] bytes = hashPattern(pattern);
            RandomAccessFile raf = new RandomAccessFile(gestureFile(context), "rwd");
            raf.write(bytes, 0, bytes.length);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasGesture(@NonNull Context context) {
        // An empty file counts as no gesture, which matches checkGesture rejecting a read of zero
        // bytes.
        return gestureFile(context).exists() && gestureFile(context).length() > 0;
    }

    public static void deleteGesture(@NonNull Context context) {
        gestureFile(context).delete();
    }

    public static boolean checkGesture(@NonNull Context context, List<LockPatternView.PatternCell> pattern) {
        if (pattern == null) {
            return false;
        }

        try {
            final RandomAccessFile raf = new RandomAccessFile(gestureFile(context), "r");
            // Reads the whole file in one call. A missing file throws in the constructor and the
            // method returns false.
            final byte[] bytes = new byte[(int) raf.length()];
            int read = raf.read(bytes, 0, bytes.length);
            raf.close();
            if (read > 0) {
                // Compares against a fresh digest of the candidate; for example, cells (0,0),
                // (1,1), (2,2) are hashed as the bytes 0, 4, 8.
                return Arrays.equals(bytes, hashPattern(pattern));
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static void savePasscode(@NonNull Context context, String passcode) {
        if (passcode == null) {
            return;
        }

        try {
            deletePasscode(context);

            RandomAccessFile raf = new RandomAccessFile(passcodeFile(context), "rwd");
            // Base64.DEFAULT adds a trailing newline. checkPasscode encodes the same way, so the
            // stored and candidate bytes still match.
            byte[] bytes = Base64.encode(passcode.getBytes(), Base64.DEFAULT);
            raf.write(bytes, 0, bytes.length);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasPasscode(@NonNull Context context) {
        return passcodeFile(context).exists() && passcodeFile(context).length() > 0;
    }

    public static void deletePasscode(@NonNull Context context) {
        passcodeFile(context).delete();
    }

    public static boolean checkPasscode(@NonNull Context context, String passcode) {
        if (passcode == null) {
            return false;
        }

        try {
            final RandomAccessFile raf = new RandomAccessFile(passcodeFile(context), "r");
            final byte[] bytes = new byte[(int) raf.length()];
            int read = raf.read(bytes, 0, bytes.length);
            raf.close();
            if (read > 0) {
                // For example, "1234" is stored as MTIzNA== followed by a newline, and it matches
                // only the identical encoding of the entered text.
                return Arrays.equals(bytes, Base64.encode(passcode.getBytes(), Base64.DEFAULT));
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] hashPattern(List<LockPatternView.PatternCell> pattern) {
        if (pattern == null) {
            return null;
        }

        final int patternSize = pattern.size();

        // Each cell becomes one byte: row * 3 + column
        byte[] res = new byte[patternSize];
        // For example, row 2, column 1 gives 7; on a 3x3 grid every cell maps to a value from 0
        // through 8.
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.PatternCell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(res);
        } catch (Exception e) {
            // If SHA-1 is unavailable, the raw cell bytes are returned. Saving and checking both
            // call this method, so the two sides still agree.
            return res;
        }
    }

    /**
     * Uses the same cell bytes as hashPattern but without the digest, and turns them into a String
     * with the platform charset.
     */
    public static String patternToString(List<LockPatternView.PatternCell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            LockPatternView.PatternCell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return new String(res);
    }

    public static List<LockPatternView.PatternCell> stringToPattern(String filter) {
        List<LockPatternView.PatternCell> list = new ArrayList<>();
        if (filter == null) {
            return list;
        }
        byte[] strBytes = filter.getBytes();
        for (byte b : strBytes) {
            // Reverses patternToString: byte 7 gives row 7 / 3 = 2 and column 7 % 3 = 1.
            list.add(LockPatternView.PatternCell.of(b / 3, b % 3));
        }
        return list;
    }
}
