/*
 * A single static check for a Billing Library purchase: its original JSON and its signature go to
 * SignatureVerifier together with PUBLIC_KEY, and that result is returned.
 */
package billing;

import com.android.billingclient.api.Purchase;
import com.ralroza.firebase.billing.SignatureVerifier;

import java.io.IOException;

/**
 * Checks a purchase's signed data against the app's public key. The key is the same placeholder
 * as in BillingHelper, so no purchase passes until a real key is put in both places.
 */
public class PurchaseVerifier {
    private static final String PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static boolean verify(Purchase purchase) {
        try {
            // Only IOException and IllegalArgumentException are caught here; any other exception
            // reaches the caller.
            return SignatureVerifier.verify(PUBLIC_KEY, purchase.getOriginalJson(), purchase.getSignature());
        } catch (IOException | IllegalArgumentException e) {
            // A key that does not parse counts as a failed check.
            return false;
        }
    }
}
