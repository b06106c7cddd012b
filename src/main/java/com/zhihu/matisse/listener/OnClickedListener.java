/*
 * Declares a click callback returning a boolean, whose meaning is left to the caller that invokes
 * it.
 */
package com.zhihu.matisse.listener;

public interface OnClickedListener {

    boolean onClicked();
}
