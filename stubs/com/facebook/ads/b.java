// Stand-in for Facebook Audience Network's Ad interface under the name the code calls.
package com.facebook.ads;

public interface b {
}
