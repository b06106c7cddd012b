// Skeleton: filled by the issue "Find, connect and control a TV".
package com.connectsdk.service;

public class DeviceService {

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
}
