package com.zhihu.matisse.listener;

/**
 * Called when the user checks or unchecks an image in the gallery.
 */
public interface OnCheckedListener {

    void onCheck(boolean isChecked);
}
