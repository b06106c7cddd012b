/* Plain stand-in for the MyTracker SDK (not served): tracking does nothing but log. */
package com.my.tracker;

import android.util.Log;

public final class MyTracker {
    private MyTracker() {
    }

    public static void trackEvent(String name) {
        Log.d("MyTracker", "trackEvent (not sent): " + name);
    }

    public static void flush() {
    }
}
