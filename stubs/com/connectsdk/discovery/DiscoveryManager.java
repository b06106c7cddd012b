// Small working replacement of Connect SDK (not served): discovery and control of DLNA TVs over SSDP and SOAP/HTTP.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.command.ServiceCommandError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Finds DLNA TVs (UPnP media renderers): an SSDP M-SEARCH is sent to the search address every few
 * seconds while started, each answer's LOCATION description is read over HTTP, and listeners hear
 * of TVs added, updated (answering from another location), removed (no longer answering) and of a
 * search that failed, on the main thread. The search address is the setting
 * "connectsdk.ssdp.address" (host:port), the standard SSDP group by default.
 */
public class DiscoveryManager {
    private static final String SSDP_ADDRESS_SETTING = "connectsdk.ssdp.address";
    private static final String SSDP_ADDRESS = "239.255.255.250:1900";
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final long SEARCH_INTERVAL_MS = 5000;
    private static final long REMOVE_AFTER_MS = 3 * SEARCH_INTERVAL_MS;

    private static DiscoveryManager instance;
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Found> found = new ConcurrentHashMap<>();
    private volatile Thread searchThread;
    private volatile DatagramSocket socket;

    public enum PairingLevel {
        OFF,
        ON
    }

    private static class Found {
        final String location;
        final ConnectableDevice device;
        volatile long lastSeen;

        Found(String location, ConnectableDevice device) {
            this.location = location;
            this.device = device;
            lastSeen = System.currentTimeMillis();
        }
    }

    private DiscoveryManager(Context context) {
    }

    public static synchronized void init(Context context) {
        instance = new DiscoveryManager(context);
    }

    public static synchronized DiscoveryManager getInstance() {
        return instance;
    }

    /** Stops the search and drops the instance: getInstance() is null until the next init. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.stop();
        }
        instance = null;
    }

    /** Only DLNA TVs are searched for here, so there is nothing to register. */
    public void registerDefaultDeviceTypes() {
    }

    /** DLNA TVs need no pairing, so the level changes nothing. */
    public void setPairingLevel(PairingLevel pairingLevel) {
    }

    /** Adds the listener and tells it, on the main thread, of the TVs found so far; one added already stays as it is. */
    public void addListener(DiscoveryManagerListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        for (Found tv : found.values()) {
            Util.runOnUI(() -> listener.onDeviceAdded(this, tv.device));
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public synchronized void start() {
        if (searchThread != null) {
            return;
        }
        searchThread = new Thread(this::search, "SSDP search");
        searchThread.setDaemon(true);
        searchThread.start();
    }

    public synchronized void stop() {
        searchThread = null;
        if (socket != null) {
            socket.close();
        }
    }

    private void search() {
        Thread self = Thread.currentThread();
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            socket = datagramSocket;
            if (searchThread != self) {
                return;
            }
            datagramSocket.setSoTimeout(500);
            byte[] buffer = new byte[4096];
            long nextSearch = 0;
            while (searchThread == self) {
                long now = System.currentTimeMillis();
                if (now >= nextSearch) {
                    String target = System.getProperty(SSDP_ADDRESS_SETTING, SSDP_ADDRESS);
                    int colon = target.lastIndexOf(':');
                    byte[] mSearch = ("M-SEARCH * HTTP/1.1\r\n" + "HOST: " + target + "\r\n" + "MAN: \"ssdp:discover\"\r\n"
                            + "MX: 2\r\n" + "ST: " + MEDIA_RENDERER + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                    datagramSocket.send(new DatagramPacket(mSearch, mSearch.length,
                            new InetSocketAddress(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)))));
                    nextSearch = now + SEARCH_INTERVAL_MS;
                    removeSilent(now);
                }
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    datagramSocket.receive(answer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                answered(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            if (searchThread == self) {
                searchThread = null;
                ServiceCommandError error = new ServiceCommandError("TV search failed: " + e);
                for (DiscoveryManagerListener listener : listeners) {
                    Util.runOnUI(() -> listener.onDiscoveryFailed(this, error));
                }
            }
        }
    }

    /** An answer to the search: a new TV is described and added; a known one is marked seen. */
    private void answered(String answer) {
        String location = header(answer, "LOCATION");
        if (location == null || !answer.startsWith("HTTP/1.1 200")) {
            return;
        }
        String usn = header(answer, "USN");
        String key = usn != null ? usn.split("::")[0] : location;
        Found known = found.get(key);
        if (known != null && known.location.equals(location)) {
            known.lastSeen = System.currentTimeMillis();
            return;
        }
        ConnectableDevice device;
        try {
            device = describe(location);
        } catch (Exception e) {
            return;
        }
        found.put(key, new Found(location, device));
        for (DiscoveryManagerListener listener : listeners) {
            if (known == null) {
                Util.runOnUI(() -> listener.onDeviceAdded(this, device));
            } else {
                Util.runOnUI(() -> listener.onDeviceUpdated(this, device));
            }
        }
    }

    private void removeSilent(long now) {
        for (Map.Entry<String, Found> entry : found.entrySet()) {
            if (now - entry.getValue().lastSeen > REMOVE_AFTER_MS && found.remove(entry.getKey(), entry.getValue())) {
                ConnectableDevice device = entry.getValue().device;
                for (DiscoveryManagerListener listener : listeners) {
                    Util.runOnUI(() -> listener.onDeviceRemoved(this, device));
                }
            }
        }
    }

    private static String header(String message, String name) {
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.US).equals(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    /**
     * Reads the device description at the location: the root device's names, and the control URLs
     * of AVTransport and RenderingControl (of whichever device in it offers them), resolved against
     * URLBase when given, else against the location.
     */
    private static ConnectableDevice describe(String location) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        Document description;
        try (InputStream in = connection.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            description = factory.newDocumentBuilder().parse(in);
        } finally {
            connection.disconnect();
        }
        Element root = description.getDocumentElement();
        URL base = new URL(location);
        String urlBase = text(root, "URLBase");
        if (urlBase != null && !urlBase.isEmpty()) {
            base = new URL(urlBase);
        }
        String avTransport = null;
        String renderingControl = null;
        NodeList services = root.getElementsByTagNameNS("*", "service");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            String type = text(service, "serviceType");
            String control = text(service, "controlURL");
            if (type == null || control == null) {
                continue;
            }
            if (type.contains(":AVTransport:") && avTransport == null) {
                avTransport = new URL(base, control).toString();
            } else if (type.contains(":RenderingControl:") && renderingControl == null) {
                renderingControl = new URL(base, control).toString();
            }
        }
        return new ConnectableDevice(new URL(location).getHost(), text(root, "friendlyName"), text(root, "modelName"),
                text(root, "manufacturer"), avTransport == null ? null : new DLNAService(avTransport, renderingControl));
    }

    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
