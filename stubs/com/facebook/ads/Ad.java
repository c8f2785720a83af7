// Stand-in for Facebook Audience Network's Ad interface.
package com.facebook.ads;

/**
 * Declares no methods here, unlike Audience Network's Ad, whose ads implement methods such as
 * destroy through it.
 */
public interface Ad {
}
