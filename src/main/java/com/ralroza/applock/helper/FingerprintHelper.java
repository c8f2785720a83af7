/*
 * Runs fingerprint authentication on API 23 and later and reports each outcome through
 * FingerprintCallback. Each authenticate() call generates an AES/CBC/PKCS7 key in the Android
 * keystore that requires user authentication. It then initialises a cipher with that key in
 * encrypt mode and passes the cipher as the CryptoObject, so a match unlocks that key. The
 * cancellationSignal field is shared state: non-null and not cancelled means a try is running.
 * Below API 23 every method returns early and hasFingerprint() is false.
 */
package com.ralroza.applock.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class FingerprintHelper {
    private CancellationSignal cancellationSignal;
    private FingerprintManager fingerprintManager;
    private KeyStore keyStore;
    private Cipher cipher;
    private FingerprintCallback callback;

    public interface FingerprintCallback {
        void onSucceeded();
        void onFailed();
        void onError();
    }

    /**
     * On older platforms the manager and callback stay null, and isHardwareDetected relies on that
     * null check.
     */
    public FingerprintHelper(@NonNull Context context, FingerprintCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.callback = callback;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean createKey() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            return false;
        }
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (Exception e) {
            return false;
        }
        try {
            // The AndroidKeyStore provider is opened by loading with null parameters; it has no
            // file or password.
            keyStore.load(null);
            keyGenerator.init(new KeyGenParameterSpec.Builder("Fragile Heart",
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (Exception e) {
            return false;
        }
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("Fragile Heart", null);
            // In encrypt mode the cipher picks its own IV, so no stored IV is needed to build the
            // CryptoObject.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void authenticate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Returns while a try is still running, so repeated calls never regenerate the key or
        // start a second scan.
        if (cancellationSignal != null && !cancellationSignal.isCanceled())
            return;
        if (!hasFingerprint())
            return;
        // A key or cipher failure skips authentication without any callback being called.
        if (!createKey() || !initCipher())
            return;
        // A cancelled signal cannot be reused, so a fresh one is needed after cancelAuthentication()
        if (cancellationSignal == null || cancellationSignal.isCanceled()) {
            cancellationSignal = new CancellationSignal();
        }
        final CancellationSignal signal = cancellationSignal;
        // Flags are 0, and the null handler means the callbacks arrive on the main thread's
        // looper.
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher),
                signal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // This try has ended, so the next authenticate() starts a new one
                        if (cancellationSignal == signal)
                            cancellationSignal = null;
                        if (callback != null)
                            callback.onError();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        if (callback != null)
                            callback.onFailed();
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        // The field is compared with the signal captured for this try, so a late
                        // callback from an older try cannot clear the signal of a newer one.
                        if (cancellationSignal == signal)
                            cancellationSignal = null;
                        if (callback != null)
                            callback.onSucceeded();
                    }
                }, null);
    }

    /**
     * Only cancels. The field keeps the cancelled signal until a callback clears it or the next
     * authenticate() replaces it.
     */
    public void cancelAuthentication() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
    }

    public boolean hasFingerprint() {
        // isHardwareDetected runs first, so fingerprintManager is known to be non-null before
        // hasEnrolledFingerprints is called.
        return isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isHardwareDetected() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                fingerprintManager != null &&
                fingerprintManager.isHardwareDetected();
    }
}
