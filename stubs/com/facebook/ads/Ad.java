/* Plain stand-in for the Facebook Audience Network SDK (not served): every ad load reports no fill. */
package com.facebook.ads;

/** Common type of the ads, as passed to listener callbacks. */
public interface Ad {
}
