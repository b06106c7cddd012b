package com.pelnenix.smartviewmirroring._Utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class _Utils {

    /**
     * Returns the first non-loopback address of this device, as text.
     *
     * @param useIPv4 true for an IPv4 address such as "192.168.1.12", false for an IPv6 address
     *                (upper case, without the "%scope" suffix)
     * @return the address, or "" when there is none or the interfaces cannot be read
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            List<NetworkInterface> interfaceList = Collections.list(interfaces);
            for (NetworkInterface networkInterface : interfaceList) {
                List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress address : addresses) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String hostAddress = address.getHostAddress();
                    if (hostAddress == null) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4) {
                        if (isIPv4) {
                            return hostAddress;
                        }
                    } else if (!isIPv4) {
                        // Drop the zone index, e.g. "fe80::1%wlan0" becomes "FE80::1".
                        int zone = hostAddress.indexOf('%');
                        String plain = zone < 0 ? hostAddress : hostAddress.substring(0, zone);
                        return plain.toUpperCase(Locale.ROOT);
                    }
                }
            }
        } catch (Exception ignored) {
            // No permission or no interfaces: fall through to the empty result.
        }
        return "";
    }
}
