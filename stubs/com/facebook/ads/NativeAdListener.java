/* Plain stand-in for the Facebook Audience Network SDK (not served): every ad load reports no fill. */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
