/*
 * Declares a single callback for the activity resuming, which passes the implementer a Context.
 */
package com.zhihu.matisse.listener;

import android.content.Context;

public interface OnMatisseActivityResumeListener {

    void onResume(Context context);
}
