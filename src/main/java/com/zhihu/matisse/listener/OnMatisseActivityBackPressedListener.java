/*
 * Declares a single no-argument callback for a back press in the Matisse activity.
 */
package com.zhihu.matisse.listener;

public interface OnMatisseActivityBackPressedListener {

    void onMatisseActivityBackPressed();
}
