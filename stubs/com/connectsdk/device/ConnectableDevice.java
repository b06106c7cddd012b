// Small working replacement of Connect SDK (not served): discovery and control of DLNA TVs over SSDP and SOAP/HTTP.
package com.connectsdk.device;

import com.connectsdk.core.Util;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A TV found on the network, as its description tells it; a DLNA TV needs no pairing. */
public class ConnectableDevice {
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private final String ipAddress;
    private final String friendlyName;
    private final String modelName;
    private final String manufacturer;
    private final DLNAService service;
    private volatile boolean connected;

    /** service is null for a TV whose description offers no AVTransport. */
    public ConnectableDevice(String ipAddress, String friendlyName, String modelName, String manufacturer, DLNAService service) {
        this.ipAddress = ipAddress;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.manufacturer = manufacturer;
        this.service = service;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public Collection<DeviceService> getServices() {
        List<DeviceService> services = new ArrayList<>();
        if (service != null) {
            services.add(service);
        }
        return services;
    }

    /** The names of the device's services, comma separated ("DLNA"). */
    public String getConnectedServiceNames() {
        StringBuilder names = new StringBuilder();
        for (DeviceService deviceService : getServices()) {
            names.append(names.length() > 0 ? ", " : "").append(deviceService.getServiceName());
        }
        return names.toString();
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("friendlyName", friendlyName).put("modelName", modelName).put("manufacturer", manufacturer)
                    .put("ipAddress", ipAddress).put("services", getConnectedServiceNames()).put("connected", connected);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Makes the TV ready (DLNA asks for no pairing); a device already connected stays as it is. */
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (ConnectableDeviceListener listener : listeners) {
            Util.runOnUI(() -> listener.onDeviceReady(this));
        }
    }

    public void disconnect() {
        if (!connected) {
            return;
        }
        connected = false;
        if (service != null) {
            service.unsubscribeAll();
        }
        for (ConnectableDeviceListener listener : listeners) {
            Util.runOnUI(() -> listener.onDeviceDisconnected(this));
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /** DLNA has no pairing, so there is nothing to set. */
    public void setPairingType(DeviceService.PairingType pairingType) {
    }

    /** DLNA has no pairing, so no key is asked for. */
    public void sendPairingKey(String pairingKey) {
    }

    public MediaPlayer getMediaPlayer() {
        return service;
    }

    public VolumeControl getVolumeControl() {
        return service;
    }
}
