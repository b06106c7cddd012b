// Skeleton: filled by the issue "Find, connect and control a TV".
package com.pelnenix.smartviewmirroring._Utils;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaPlayer;

public class StreamingManager {
    private static StreamingManager instance;
    private ConnectableDevice device;
    private boolean screenStreaming;

    private StreamingManager() {
    }

    public static synchronized StreamingManager getInstance(Context context) {
        if (instance == null) {
            instance = new StreamingManager();
        }
        return instance;
    }

    public ConnectableDevice getDevice() {
        return device;
    }

    public void setDevice(ConnectableDevice device) {
        this.device = device;
    }

    public boolean isDeviceConnected() {
        return device != null && device.isConnected();
    }

    public boolean isDeviceSamsung() {
        return false;
    }

    public boolean isDirectCast() {
        return false;
    }

    public boolean isScreenStreaming() {
        return screenStreaming;
    }

    public void setScreenStreaming(boolean screenStreaming) {
        this.screenStreaming = screenStreaming;
    }

    public void playMedia(String title, String mimeType, String url, MediaPlayer.LaunchListener listener) {
    }

    public void playAudio(String title, String mimeType, String url, MediaPlayer.LaunchListener listener) {
    }

    public void showContent(String title, String mimeType, String url, MediaPlayer.LaunchListener listener) {
    }

    public void startStreaming(String url, MediaPlayer.LaunchListener listener) {
    }

    public void streamVideoWithSocket(String url) {
    }
}
