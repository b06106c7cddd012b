// Skeleton: filled by the issue "Find, connect and control a TV".
package com.pelnenix.smartviewmirroring._Utils;

public class SamsungWebSocket {
    private static SamsungWebSocket instance;

    private SamsungWebSocket() {
    }

    public static synchronized SamsungWebSocket getInstance() {
        if (instance == null) {
            instance = new SamsungWebSocket();
        }
        return instance;
    }

    public void closeSocket() {
    }
}
