package com.pelnenix.smartviewmirroring._Utils;

import android.content.Context;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.MediaPlayer;

import java.util.Locale;

/**
 * Holds the TV the user picked and casts to it: photos, videos and audio through its media player,
 * the screen stream either played by the TV itself (a DLNA renderer: direct cast) or, for a Samsung
 * TV, opened as a page in its browser over SamsungWebSocket.
 */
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

    /** The TV's manufacturer or name says Samsung. */
    public boolean isDeviceSamsung() {
        return device != null && (contains(device.getManufacturer(), "samsung") || contains(device.getFriendlyName(), "samsung"));
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.US).contains(part);
    }

    /** The TV plays a stream URL itself; a Samsung TV is sent pages to open in its browser instead. */
    public boolean isDirectCast() {
        return device != null && !isDeviceSamsung();
    }

    public boolean isScreenStreaming() {
        return screenStreaming;
    }

    public void setScreenStreaming(boolean screenStreaming) {
        this.screenStreaming = screenStreaming;
    }

    public void playMedia(String title, String mimeType, String url, MediaPlayer.LaunchListener listener) {
        device.getMediaPlayer().playMedia(new MediaInfo.Builder(url, mimeType).setTitle(title).build(), false, listener);
    }

    public void playAudio(String title, String mimeType, String url, MediaPlayer.LaunchListener listener) {
        playMedia(title, mimeType, url, listener);
    }

    public void showContent(String title, String mimeType, String url, MediaPlayer.LaunchListener listener) {
        device.getMediaPlayer().displayImage(new MediaInfo.Builder(url, mimeType).setTitle(title).build(), listener);
    }

    /**
     * Shows the screen stream on the TV: a direct-cast TV plays the stream (MJPEG) itself, a Samsung
     * TV opens the page that shows it.
     */
    public void startStreaming(String url, MediaPlayer.LaunchListener listener) {
        if (isDirectCast()) {
            playMedia("Screen Mirroring", "video/x-motion-jpeg", url, listener);
        } else {
            streamVideoWithSocket(url);
        }
    }

    /** Asks the Samsung TV to open the URL, over its websocket remote API. */
    public void streamVideoWithSocket(String url) {
        SamsungWebSocket.getInstance().openUrl(device.getIpAddress(), url);
    }
}
