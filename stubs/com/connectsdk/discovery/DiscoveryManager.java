// Skeleton: filled by the issue "Find, connect and control a TV".
package com.connectsdk.discovery;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryManager {
    private static DiscoveryManager instance;
    private final List<DiscoveryManagerListener> listeners = new ArrayList<>();

    public enum PairingLevel {
        OFF,
        ON
    }

    private DiscoveryManager(Context context) {
    }

    public static synchronized void init(Context context) {
        instance = new DiscoveryManager(context);
    }

    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void registerDefaultDeviceTypes() {
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
    }

    public void start() {
    }

    public void stop() {
    }
}
