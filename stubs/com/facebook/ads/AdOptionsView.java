/* Plain stand-in for the Facebook Audience Network SDK (not served): every ad load reports no fill. */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** Empty view where the ad choices icon would go. */
public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
