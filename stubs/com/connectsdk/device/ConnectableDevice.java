// Skeleton: filled by the issue "Find, connect and control a TV".
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConnectableDevice {
    private final List<ConnectableDeviceListener> listeners = new ArrayList<>();

    public String getFriendlyName() {
        return null;
    }

    public String getModelName() {
        return null;
    }

    public String getIpAddress() {
        return null;
    }

    public Collection<DeviceService> getServices() {
        return new ArrayList<>();
    }

    public String getConnectedServiceNames() {
        return null;
    }

    public JSONObject toJSONObject() {
        return new JSONObject();
    }

    public void addListener(ConnectableDeviceListener listener) {
        listeners.add(listener);
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public void setPairingType(DeviceService.PairingType pairingType) {
    }

    public void sendPairingKey(String pairingKey) {
    }

    public MediaPlayer getMediaPlayer() {
        return null;
    }

    public VolumeControl getVolumeControl() {
        return null;
    }
}
