/*
 * Declares a single callback for the activity's creation, which passes the implementer a Context.
 */
package com.zhihu.matisse.listener;

import android.content.Context;

public interface OnMatisseActivityCreateListener {

    void onCreate(Context context);
}
