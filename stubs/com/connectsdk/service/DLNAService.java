// Small working replacement of Connect SDK (not served): discovery and control of DLNA TVs over SSDP and SOAP/HTTP.
package com.connectsdk.service;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.Util;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.sessions.LaunchSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A UPnP MediaRenderer driven by SOAP actions over HTTP: AVTransport for the media, RenderingControl
 * for the volume. Actions run one after another on a background thread; listeners are answered on
 * the main thread.
 */
public class DLNAService extends DeviceService implements MediaPlayer, MediaControl, VolumeControl {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final long PLAY_STATE_POLL_MS = 1000;

    private final String avTransportURL;
    private final String renderingControlURL;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "DLNA control");
        thread.setDaemon(true);
        return thread;
    });
    private final Set<PlayStateListener> playStateListeners = new CopyOnWriteArraySet<>();
    private ScheduledFuture<?> playStatePoll;
    private PlayStateStatus playState;
    private boolean playStateFailing;

    /**
     * This stub is built from the two control URLs that DiscoveryManager found in the description.
     * Connect SDK's DLNAService is built from a ServiceDescription and a ServiceConfig instead.
     */
    public DLNAService(String avTransportURL, String renderingControlURL) {
        super("DLNA");
        this.avTransportURL = avTransportURL;
        this.renderingControlURL = renderingControlURL;
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        launch(mediaInfo, "object.item.imageItem.photo", listener);
    }

    /** shouldLoop is not asked for by the app (always false), so the TV's play mode is left as is. */
    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        String mime = mediaInfo.getMimeType();
        launch(mediaInfo, mime != null && mime.startsWith("audio") ? "object.item.audioItem.musicTrack" : "object.item.videoItem", listener);
    }

    private void launch(MediaInfo mediaInfo, String upnpClass, LaunchListener listener) {
        send(listener, () -> {
            soap(avTransportURL, AV_TRANSPORT, "SetAVTransportURI", "InstanceID", "0",
                    "CurrentURI", mediaInfo.getUrl(), "CurrentURIMetaData", didl(mediaInfo, upnpClass));
            soap(avTransportURL, AV_TRANSPORT, "Play", "InstanceID", "0", "Speed", "1");
            return new MediaLaunchObject(new LaunchSession(this), this);
        });
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        transport(listener, "Play", "Speed", "1");
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        transport(listener, "Pause");
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        transport(listener, "Stop");
    }

    /** Plays backwards at twice the normal speed (the AVTransport play speed "-2"). */
    @Override
    public void rewind(ResponseListener<Object> listener) {
        transport(listener, "Play", "Speed", "-2");
    }

    /** Plays at twice the normal speed (the AVTransport play speed "2"). */
    @Override
    public void fastForward(ResponseListener<Object> listener) {
        transport(listener, "Play", "Speed", "2");
    }

    /** Seeks to the position in milliseconds; a position before the start seeks to the start. */
    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        transport(listener, "Seek", "Unit", "REL_TIME", "Target", formatTime(Math.max(0, position)));
    }

    /** The playing position in milliseconds. */
    @Override
    public void getPosition(PositionListener listener) {
        send(listener, () -> parseTime(soap(avTransportURL, AV_TRANSPORT, "GetPositionInfo", "InstanceID", "0").get("RelTime")));
    }

    /** The media's length in milliseconds. */
    @Override
    public void getDuration(DurationListener listener) {
        send(listener, () -> parseTime(soap(avTransportURL, AV_TRANSPORT, "GetPositionInfo", "InstanceID", "0").get("TrackDuration")));
    }

    /**
     * Reports the TV's transport state to the listener now (when known) and on every change, read
     * from the TV every second until the device disconnects or the subscription ends.
     */
    @Override
    public synchronized ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        if (playStateListeners.add(listener) && playState != null) {
            PlayStateStatus current = playState;
            Util.runOnUI(() -> listener.onSuccess(current));
        }
        if (playStatePoll == null) {
            // This stub learns the play state by polling GetTransportInfo every second. Connect
            // SDK's DLNAService instead subscribes to the TV's UPnP events and reads the state
            // from their notifications.
            playStatePoll = executor.scheduleWithFixedDelay(this::pollPlayState, 0, PLAY_STATE_POLL_MS, TimeUnit.MILLISECONDS);
        }
        return () -> playStateListeners.remove(listener);
    }

    private void pollPlayState() {
        PlayStateStatus status;
        try {
            String state = soap(avTransportURL, AV_TRANSPORT, "GetTransportInfo", "InstanceID", "0").get("CurrentTransportState");
            status = playStateOf(state, playState);
        } catch (ServiceCommandError error) {
            if (!playStateFailing) {
                playStateFailing = true;
                for (PlayStateListener listener : playStateListeners) {
                    Util.runOnUI(() -> listener.onError(error));
                }
            }
            return;
        }
        playStateFailing = false;
        synchronized (this) {
            if (status == playState) {
                return;
            }
            playState = status;
        }
        for (PlayStateListener listener : playStateListeners) {
            Util.runOnUI(() -> listener.onSuccess(status));
        }
    }

    /** STOPPED right after playing means the media ended; before anything played the TV is idle. */
    static PlayStateStatus playStateOf(String transportState, PlayStateStatus previous) {
        if (transportState == null) {
            return PlayStateStatus.Unknown;
        }
        switch (transportState) {
            case "PLAYING":
                return PlayStateStatus.Playing;
            case "PAUSED_PLAYBACK":
                return PlayStateStatus.Paused;
            case "TRANSITIONING":
                return PlayStateStatus.Buffering;
            case "STOPPED":
                return previous == PlayStateStatus.Playing || previous == PlayStateStatus.Finished
                        ? PlayStateStatus.Finished : PlayStateStatus.Idle;
            case "NO_MEDIA_PRESENT":
                return PlayStateStatus.Idle;
            default:
                return PlayStateStatus.Unknown;
        }
    }

    /** Ends the play state reports (the device disconnected). */
    public synchronized void unsubscribeAll() {
        if (playStatePoll != null) {
            playStatePoll.cancel(false);
            playStatePoll = null;
        }
        playStateListeners.clear();
        playState = null;
    }

    /** The TV's volume, 0..1. */
    @Override
    public void getVolume(VolumeListener listener) {
        send(listener, () -> readVolume() / 100f);
    }

    @Override
    public void volumeUp(ResponseListener<Object> listener) {
        send(listener, () -> writeVolume(Math.min(100, readVolume() + 1)));
    }

    @Override
    public void volumeDown(ResponseListener<Object> listener) {
        send(listener, () -> writeVolume(Math.max(0, readVolume() - 1)));
    }

    private int readVolume() throws ServiceCommandError {
        String volume = soap(renderingControlURL, RENDERING_CONTROL, "GetVolume", "InstanceID", "0", "Channel", "Master").get("CurrentVolume");
        try {
            return Integer.parseInt(volume.trim());
        } catch (RuntimeException e) {
            throw new ServiceCommandError("Bad volume from TV: " + volume);
        }
    }

    private Object writeVolume(int volume) throws ServiceCommandError {
        soap(renderingControlURL, RENDERING_CONTROL, "SetVolume", "InstanceID", "0", "Channel", "Master",
                "DesiredVolume", String.valueOf(volume));
        return null;
    }

    private void transport(ResponseListener<Object> listener, String action, String... args) {
        String[] all = new String[args.length + 2];
        all[0] = "InstanceID";
        all[1] = "0";
        System.arraycopy(args, 0, all, 2, args.length);
        send(listener, () -> {
            soap(avTransportURL, AV_TRANSPORT, action, all);
            return null;
        });
    }

    /** Runs the command on the control thread and answers the listener (if any) on the main thread. */
    private <T> void send(ResponseListener<T> listener, Callable<T> command) {
        executor.execute(() -> {
            try {
                T result = command.call();
                if (listener != null) {
                    Util.runOnUI(() -> listener.onSuccess(result));
                }
            } catch (Exception e) {
                ServiceCommandError error = e instanceof ServiceCommandError ? (ServiceCommandError) e : new ServiceCommandError(e.toString());
                if (listener != null) {
                    Util.runOnUI(() -> listener.onError(error));
                }
            }
        });
    }

    /**
     * Posts the action with its arguments (name, value pairs) and returns the response's arguments.
     * A SOAP fault (HTTP 500 with a UPnPError) and any other failure become a ServiceCommandError.
     */
    private static Map<String, String> soap(String controlURL, String serviceType, String action, String... args) throws ServiceCommandError {
        if (controlURL == null) {
            throw new ServiceCommandError("The TV has no control URL for " + serviceType);
        }
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
                .append("<s:Body><u:").append(action).append(" xmlns:u=\"").append(serviceType).append("\">");
        for (int i = 0; i < args.length; i += 2) {
            body.append('<').append(args[i]).append('>').append(escape(args[i + 1])).append("</").append(args[i]).append('>');
        }
        body.append("</u:").append(action).append("></s:Body></s:Envelope>");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(controlURL).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + serviceType + "#" + action + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] response = in == null ? new byte[0] : readAll(in);
            connection.disconnect();
            if (code == 200) {
                return responseArguments(parse(response));
            }
            Document fault = code == 500 && response.length > 0 ? parse(response) : null;
            String errorCode = fault == null ? null : text(fault.getDocumentElement(), "errorCode");
            if (errorCode != null) {
                throw new ServiceCommandError(action + " failed: UPnP error " + errorCode + " " + text(fault.getDocumentElement(), "errorDescription"));
            }
            throw new ServiceCommandError(action + " failed: HTTP " + code);
        } catch (ServiceCommandError e) {
            throw e;
        } catch (Exception e) {
            throw new ServiceCommandError(action + " failed: " + e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** The child elements of the Body's response element, by local name. */
    private static Map<String, String> responseArguments(Document document) {
        Map<String, String> arguments = new HashMap<>();
        NodeList bodies = document.getElementsByTagNameNS("*", "Body");
        Element response = bodies.getLength() == 0 ? null : firstElement(bodies.item(0).getFirstChild());
        for (Element argument = response == null ? null : firstElement(response.getFirstChild()); argument != null;
             argument = firstElement(argument.getNextSibling())) {
            arguments.put(argument.getLocalName(), argument.getTextContent());
        }
        return arguments;
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String text(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static String didl(MediaInfo mediaInfo, String upnpClass) {
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">")
                .append("<item id=\"1000\" parentID=\"0\" restricted=\"0\">")
                .append("<dc:title>").append(escape(mediaInfo.getTitle() == null ? "" : mediaInfo.getTitle())).append("</dc:title>");
        if (mediaInfo.getDescription() != null) {
            didl.append("<dc:description>").append(escape(mediaInfo.getDescription())).append("</dc:description>");
        }
        didl.append("<res protocolInfo=\"http-get:*:").append(escape(mediaInfo.getMimeType())).append(":*\">")
                .append(escape(mediaInfo.getUrl())).append("</res>");
        if (mediaInfo.getIcon() != null) {
            didl.append("<upnp:albumArtURI>").append(escape(mediaInfo.getIcon())).append("</upnp:albumArtURI>");
        }
        return didl.append("<upnp:class>").append(upnpClass).append("</upnp:class></item></DIDL-Lite>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** "H:MM:SS" or "H:MM:SS.fff" to milliseconds; what is no time (e.g. NOT_IMPLEMENTED) is 0. */
    static long parseTime(String time) {
        try {
            String[] parts = time.trim().split(":");
            return Math.round((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
