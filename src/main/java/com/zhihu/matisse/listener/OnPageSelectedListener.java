/*
 * Declares a single callback that hands the implementer the File for a newly selected page.
 */
package com.zhihu.matisse.listener;

import java.io.File;

public interface OnPageSelectedListener {

    void onPageSelected(File toFile);
}
