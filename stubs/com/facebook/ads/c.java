// Stand-in for Facebook Audience Network's AdError (c.a = NO_FILL) under the name the code calls.
package com.facebook.ads;

public class c {
    public static final c a = new c();
}
