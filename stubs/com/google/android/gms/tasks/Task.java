/* Plain stand-in for the Google Play services Task (not served): a task that has already failed. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final Exception exception;

    /** A finished, unsuccessful task that failed with the given exception. */
    public Task(Exception exception) {
        this.exception = exception;
    }

    /** Calls the listener with this task, posted on the main looper. */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public boolean isSuccessful() {
        return false;
    }

    public Exception getException() {
        return exception;
    }
}
