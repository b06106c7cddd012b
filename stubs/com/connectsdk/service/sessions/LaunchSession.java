// Skeleton: filled by the issue "Find, connect and control a TV".
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.listeners.ResponseListener;

public class LaunchSession {

    public void close(ResponseListener<Object> listener) {
    }
}
