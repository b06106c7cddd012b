/*
 * Declares a single no-argument callback for when the video pick activity is destroyed.
 */
package com.vincent.filepicker.activity;

public interface OnVideoPickActivityDestroyListener {

    void OnVideoPickActivityDestroy();
}
