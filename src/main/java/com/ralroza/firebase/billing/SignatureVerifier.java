package com.ralroza.firebase.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks purchase data against a Base64-encoded RSA public key using SHA1withRSA.
 */
public class SignatureVerifier {

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if the key specification is invalid
     */
    public static PublicKey parsePublicKey(String encodedPublicKey)
            throws IOException {
        try {
            // The decoded bytes must be an X.509 encoded key. Text that is not valid Base64 makes
            // Base64.decode throw IllegalArgumentException, which reaches the caller.
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // Unchecked because a runtime without RSA cannot verify anything, so no caller could
            // recover.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            // Only bad key content becomes IOException, and BillingManager treats that as a failed
            // signature.
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKeyBase64  Base64-encoded public key
     * @param signedData       signed data
     * @param encodedSignature signature
     * @return true if the data and signature match
     * @throws IOException if the key specification is invalid
     */
    public static boolean verify(String publicKeyBase64, String signedData,
                                 String encodedSignature) throws IOException {
        // Null or empty inputs return false before parsing, so a missing key does not throw from
        // this overload.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKeyBase64) ||
                TextUtils.isEmpty(encodedSignature)) {
            return false;
        }
        PublicKey key = SignatureVerifier.parsePublicKey(publicKeyBase64);
        return SignatureVerifier.verify(key, signedData, encodedSignature);
    }

    /**
     * Verifies that the signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param key              public key
     * @param signedData       signed data
     * @param encodedSignature Base64-encoded signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey key, String signedData, String encodedSignature) {

        byte[] signature;
        try {
            // A signature that is not valid Base64 counts as a mismatch, not an error.
            signature = Base64.decode(encodedSignature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // getBytes uses the platform default charset, which is UTF-8 on Android. The bytes
            // must match exactly what was signed.
            sig.update(signedData.getBytes());
            return sig.verify(signature);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            // Key and signature errors are logged and end in false.
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return false;
    }
}
