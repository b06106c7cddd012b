// Small working replacement of Connect SDK (not served): discovery and control of DLNA TVs over SSDP and SOAP/HTTP.
package com.connectsdk.service;

/** A way of talking to a TV (here DLNA only). */
public class DeviceService {
    private final String serviceName;

    /**
     * ConnectActivity branches on the ordinal: 2 asks the user to confirm on the TV, 3 and 4 ask
     * for a code typed from the TV screen, the others need no user action.
     */
    public enum PairingType {
        NONE,
        AUTOMATIC,
        FIRST_SCREEN,
        PIN_CODE,
        MIXED
    }

    public DeviceService(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
