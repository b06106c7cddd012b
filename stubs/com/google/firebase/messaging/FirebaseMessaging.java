/* Plain stand-in for Firebase Cloud Messaging (not served): the token request always fails. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Returns a task that has failed: there is no messaging service to give a token. */
    public Task<String> getToken() {
        return new Task<>(new IllegalStateException("Firebase Cloud Messaging is not available"));
    }
}
