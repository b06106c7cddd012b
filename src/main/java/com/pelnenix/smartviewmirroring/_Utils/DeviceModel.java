/*
 * Plain holder for a discovered TV with its shown name, series and address.
 */
package com.pelnenix.smartviewmirroring._Utils;

import com.connectsdk.device.ConnectableDevice;

public class DeviceModel {
    public ConnectableDevice connectableDevice;
    public String name;
    public String series;
    public String deviceIp;
}
