/*
 * Declares a single no-argument callback for handling a back press.
 */
package com.zhihu.matisse.listener;

public interface OnBackPressedListener {

    void onBackPressed();

}
