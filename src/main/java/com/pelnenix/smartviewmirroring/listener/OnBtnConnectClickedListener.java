/*
 * Declares a single callback for a connect-button click, which passes the implementer a Context.
 */
package com.pelnenix.smartviewmirroring.listener;

import android.content.Context;

public interface OnBtnConnectClickedListener {
    void onBtnConnectClicked(Context context);
}
