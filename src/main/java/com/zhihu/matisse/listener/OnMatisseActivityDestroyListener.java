/*
 * Declares a single callback for the activity's destruction, which passes the implementer a
 * Context.
 */
package com.zhihu.matisse.listener;

import android.content.Context;

public interface OnMatisseActivityDestroyListener {
    void onDestroy(Context context);
}
