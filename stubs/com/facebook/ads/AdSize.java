// Stand-in for Facebook Audience Network's AdSize (c = BANNER_HEIGHT_50).
package com.facebook.ads;

public class AdSize {
    public static final AdSize c = new AdSize();
}
