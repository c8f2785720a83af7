// Stand-in for Facebook Audience Network's AdError.
package com.facebook.ads;

/**
 * Carries no code or message; Audience Network's AdError offers getErrorCode and getErrorMessage.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError();
}
