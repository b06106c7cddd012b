/*
 * Stand-in TV (a device, not the app's code): a DLNA media renderer on loopback. It answers SSDP
 * M-SEARCH on a UDP port of 127.0.0.1, serves its device description over HTTP, keeps a real
 * transport state, position and volume for the AVTransport and RenderingControl SOAP actions, and
 * fetches what it is told to play (the URL's host replaced by 127.0.0.1, port and path kept). With
 * the Samsung setting it also says manufacturer "Samsung Electronics" and serves the Samsung
 * websocket remote API over TLS (a self-signed certificate made at start with the JDK's keytool),
 * opening in its "browser" (fetching) the URLs it is asked to. It prints each thing it receives
 * and fetches.
 *
 * Settings (Java system properties, read by main and fromSettings/start()):
 *   standin.tv.ssdpPort (1900), standin.tv.name ("Stand-in TV", or "Samsung Stand-in TV"),
 *   standin.tv.samsung (false), standin.tv.samsungPort (8002).
 * The length of the media is taken from the DIDL-Lite res duration when the sender gives one;
 * the stand-in does not decode media, so otherwise it assumes a fixed 60 s.
 */
package standin.tv;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class StandInTv {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final long STANDIN_DURATION_MS = 60_000;
    private static SSLContext tls;

    private final String friendlyName;
    private final boolean samsung;
    private final String udn = "uuid:" + UUID.randomUUID();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> openedUrls = new CopyOnWriteArrayList<>();
    private DatagramSocket ssdp;
    private HttpServer http;
    private SamsungRemote samsungRemote;

    private String state = "NO_MEDIA_PRESENT";
    private String uri;
    private String metadata = "";
    private long durationMs;
    private long positionMs;
    private long since;
    private int speed = 1;
    private int volume = 50;
    private Thread fetchThread;
    private HttpURLConnection fetchConnection;
    private String fetchedUrl;
    private String fetchedMimeType;
    private volatile long fetchedBytes;
    private volatile boolean fetchDone;

    public StandInTv(String friendlyName, boolean samsung) {
        this.friendlyName = friendlyName;
        this.samsung = samsung;
    }

    /** A TV named and made as the settings standin.tv.name and standin.tv.samsung say. */
    public static StandInTv fromSettings() {
        boolean samsung = Boolean.getBoolean("standin.tv.samsung");
        return new StandInTv(System.getProperty("standin.tv.name", samsung ? "Samsung Stand-in TV" : "Stand-in TV"), samsung);
    }

    public static void main(String[] args) throws Exception {
        fromSettings().start();
        Thread.currentThread().join();
    }

    /** Starts on the ports of the settings standin.tv.ssdpPort (1900) and standin.tv.samsungPort (8002). */
    public StandInTv start() throws Exception {
        return start(Integer.getInteger("standin.tv.ssdpPort", 1900), Integer.getInteger("standin.tv.samsungPort", 8002));
    }

    /** Starts on these loopback ports (0: any free one); the Samsung port is used with the Samsung setting only. */
    public StandInTv start(int ssdpPort, int samsungPort) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/dmr/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in TV http");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
        Thread ssdpThread = new Thread(this::answerSearches, "stand-in TV ssdp");
        ssdpThread.setDaemon(true);
        ssdpThread.start();
        if (samsung) {
            samsungRemote = new SamsungRemote(new InetSocketAddress(loopback, samsungPort));
            samsungRemote.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls()));
            samsungRemote.setDaemon(true);
            samsungRemote.start();
            if (!samsungRemote.started.await(10, TimeUnit.SECONDS) || samsungRemote.startError != null) {
                throw new IOException("Samsung remote API did not start", samsungRemote.startError);
            }
        }
        log("'" + friendlyName + "' up: SSDP " + ssdpAddress() + ", description " + descriptionUrl()
                + (samsung ? ", Samsung remote API wss://127.0.0.1:" + samsungPort() : ""));
        return this;
    }

    public void stop() {
        cancelFetch();
        if (ssdp != null) {
            ssdp.close();
        }
        if (http != null) {
            http.stop(0);
        }
        if (samsungRemote != null) {
            try {
                samsungRemote.stop(1000);
            } catch (InterruptedException ignored) {
            }
        }
        log("stopped");
    }

    /** The loopback host:port where it answers M-SEARCH (what "connectsdk.ssdp.address" is set to). */
    public String ssdpAddress() {
        return "127.0.0.1:" + ssdp.getLocalPort();
    }

    public int samsungPort() {
        return samsungRemote.getPort();
    }

    public synchronized String transportState() {
        advance();
        return state;
    }

    public synchronized long positionMs() {
        advance();
        return positionMs;
    }

    public synchronized long durationMs() {
        return durationMs;
    }

    public synchronized int volume() {
        return volume;
    }

    /** The URL the TV was last told to play, as the sender gave it. */
    public synchronized String currentUri() {
        return uri;
    }

    /** The loopback URL of the last fetch, its bytes so far, its Content-Type and whether it ended. */
    public synchronized String fetchedUrl() {
        return fetchedUrl;
    }

    public long fetchedBytes() {
        return fetchedBytes;
    }

    public synchronized String fetchedMimeType() {
        return fetchedMimeType;
    }

    public boolean fetchDone() {
        return fetchDone;
    }

    /** The URLs a sender asked it, over the Samsung remote API, to open. */
    public List<String> openedUrls() {
        return new ArrayList<>(openedUrls);
    }

    /** Every line it printed. */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    private void log(String line) {
        events.add(line);
        System.out.println("[Stand-in TV] " + line);
    }

    private String descriptionUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/dmr/description.xml";
    }

    /**
     * It answers only M-SEARCH packets sent straight to this loopback socket, and it answers at
     * once without reading MX. Unlike a real renderer, it never joins the SSDP multicast group and
     * never sends NOTIFY alive or byebye announcements.
     */
    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
            } catch (IOException e) {
                return;
            }
            String search = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            String st = null;
            for (String line : search.split("\r?\n")) {
                if (line.toUpperCase(Locale.US).startsWith("ST:")) {
                    st = line.substring(3).trim();
                }
            }
            log("SSDP search from " + packet.getSocketAddress() + ": " + search.split("\r?\n")[0] + ", ST " + st);
            if (!search.startsWith("M-SEARCH") || !(MEDIA_RENDERER.equals(st) || "ssdp:all".equals(st) || "upnp:rootdevice".equals(st))) {
                continue;
            }
            byte[] answer = ("HTTP/1.1 200 OK\r\n" + "CACHE-CONTROL: max-age=1800\r\n" + "EXT:\r\n"
                    + "LOCATION: " + descriptionUrl() + "\r\n" + "SERVER: Linux/1.0 UPnP/1.0 StandInTv/1.0\r\n"
                    + "ST: " + st + "\r\n" + "USN: " + udn + "::" + st + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            try {
                ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                log("SSDP answer failed: " + e);
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod()) && path.equals("/dmr/description.xml")) {
                log("description fetched by " + exchange.getRemoteAddress());
                respond(exchange, 200, description());
            } else if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/dmr/upnp/control/")) {
                control(exchange, path.substring("/dmr/upnp/control/".length()));
            } else {
                respond(exchange, 404, "");
            }
        } catch (Exception e) {
            log("request " + path + " failed: " + e);
            respond(exchange, 500, "");
        }
    }

    private String description() {
        return "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>" + MEDIA_RENDERER + "</deviceType>"
                + "<friendlyName>" + escape(friendlyName) + "</friendlyName>"
                + "<manufacturer>" + (samsung ? "Samsung Electronics" : "Stand-in") + "</manufacturer>"
                + "<modelName>DLNA Renderer</modelName><UDN>" + udn + "</UDN><serviceList>"
                + service(AV_TRANSPORT, "AVTransport") + service(RENDERING_CONTROL, "RenderingControl")
                + "</serviceList></device></root>";
    }

    /** Control URLs are relative to the description's location, as many TVs give them. */
    private static String service(String type, String name) {
        // serve answers 404 to the SCPDURL and eventSubURL given here. A real renderer serves its
        // service descriptions at these URLs and accepts GENA subscriptions for state events.
        return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name + "</serviceId>"
                + "<SCPDURL>" + name + "1.xml</SCPDURL><controlURL>upnp/control/" + name + "1</controlURL>"
                + "<eventSubURL>upnp/event/" + name + "1</eventSubURL></service>";
    }

    private void control(HttpExchange exchange, String service) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
        Element action = firstElement(request.getElementsByTagNameNS("*", "Body").item(0).getFirstChild());
        Map<String, String> args = new LinkedHashMap<>();
        for (Element arg = firstElement(action.getFirstChild()); arg != null; arg = firstElement(arg.getNextSibling())) {
            args.put(arg.getLocalName(), arg.getTextContent());
        }
        String type = service.equals("AVTransport1") ? AV_TRANSPORT : service.equals("RenderingControl1") ? RENDERING_CONTROL : null;
        String name = action.getLocalName();
        log("SOAP " + name + " " + args + " (SOAPACTION " + exchange.getRequestHeaders().getFirst("SOAPACTION") + ")");
        Map<String, String> out;
        try {
            if (type == null || !("\"" + type + "#" + name + "\"").equals(exchange.getRequestHeaders().getFirst("SOAPACTION"))) {
                throw new Fault(401, "Invalid Action");
            }
            out = type.equals(AV_TRANSPORT) ? avTransport(name, args) : renderingControl(name, args);
        } catch (Fault fault) {
            log("SOAP " + name + " fault " + fault.code + " " + fault.getMessage());
            respond(exchange, 500, envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                    + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + fault.code + "</errorCode>"
                    + "<errorDescription>" + fault.getMessage() + "</errorDescription></UPnPError></detail></s:Fault>"));
            return;
        }
        StringBuilder response = new StringBuilder("<u:" + name + "Response xmlns:u=\"" + type + "\">");
        for (Map.Entry<String, String> arg : out.entrySet()) {
            response.append('<').append(arg.getKey()).append('>').append(escape(arg.getValue())).append("</").append(arg.getKey()).append('>');
        }
        respond(exchange, 200, envelope(response.append("</u:").append(name).append("Response>").toString()));
    }

    private synchronized Map<String, String> avTransport(String action, Map<String, String> args) throws Fault {
        advance();
        Map<String, String> out = new LinkedHashMap<>();
        // InstanceID is never checked. Actions that a UPnP AVTransport:1 renderer is required to
        // have, such as GetMediaInfo and GetTransportSettings, fall to the default case and get
        // fault 401 here.
        switch (action) {
            case "SetAVTransportURI":
                uri = args.get("CurrentURI");
                metadata = args.getOrDefault("CurrentURIMetaData", "");
                durationMs = didlDuration(metadata);
                positionMs = 0;
                speed = 1;
                setState("STOPPED");
                startFetch(uri);
                break;
            case "Play":
                requireMedia();
                try {
                    // Speed is read as a whole number, so a fraction such as 1/2, which the
                    // AVTransport spec allows as a play speed, ends in fault 717. A negative whole
                    // number is accepted and makes advance count the position down.
                    speed = Integer.parseInt(args.getOrDefault("Speed", "1"));
                } catch (NumberFormatException e) {
                    speed = 0;
                }
                if (speed == 0) {
                    speed = 1;
                    throw new Fault(717, "Play speed not supported");
                }
                since = System.currentTimeMillis();
                setState(fetchedBytes == 0 && !fetchDone ? "TRANSITIONING" : "PLAYING");
                break;
            case "Pause":
                if (!state.equals("PLAYING") && !state.equals("TRANSITIONING")) {
                    throw new Fault(701, "Transition not available");
                }
                setState("PAUSED_PLAYBACK");
                break;
            case "Stop":
                requireMedia();
                positionMs = 0;
                speed = 1;
                cancelFetch();
                setState("STOPPED");
                break;
            case "Seek":
                requireMedia();
                if (!"REL_TIME".equals(args.get("Unit")) && !"ABS_TIME".equals(args.get("Unit"))) {
                    throw new Fault(710, "Seek mode not supported");
                }
                long target = parseTime(args.get("Target"));
                if (target < 0) {
                    throw new Fault(711, "Illegal seek target");
                }
                positionMs = Math.min(target, durationMs);
                since = System.currentTimeMillis();
                log("position " + formatTime(positionMs));
                break;
            case "GetPositionInfo":
                out.put("Track", uri == null ? "0" : "1");
                out.put("TrackDuration", formatTime(durationMs));
                out.put("TrackMetaData", metadata);
                out.put("TrackURI", uri == null ? "" : uri);
                out.put("RelTime", formatTime(positionMs));
                out.put("AbsTime", formatTime(positionMs));
                out.put("RelCount", "2147483647");
                out.put("AbsCount", "2147483647");
                break;
            case "GetTransportInfo":
                out.put("CurrentTransportState", state);
                out.put("CurrentTransportStatus", "OK");
                out.put("CurrentSpeed", String.valueOf(speed));
                break;
            default:
                throw new Fault(401, "Invalid Action");
        }
        return out;
    }

    private synchronized Map<String, String> renderingControl(String action, Map<String, String> args) throws Fault {
        Map<String, String> out = new LinkedHashMap<>();
        // Only the volume is kept. GetMute, SetMute and the preset actions of RenderingControl:1
        // get fault 401, and InstanceID and Channel are not checked.
        switch (action) {
            case "GetVolume":
                out.put("CurrentVolume", String.valueOf(volume));
                break;
            case "SetVolume":
                int desired;
                try {
                    desired = Integer.parseInt(args.get("DesiredVolume"));
                } catch (NumberFormatException e) {
                    throw new Fault(402, "Invalid Args");
                }
                if (desired < 0 || desired > 100) {
                    throw new Fault(601, "Argument Value Out of Range");
                }
                volume = desired;
                log("volume " + volume);
                break;
            default:
                throw new Fault(401, "Invalid Action");
        }
        return out;
    }

    private void requireMedia() throws Fault {
        if (uri == null) {
            throw new Fault(701, "Transition not available");
        }
    }

    private void setState(String newState) {
        if (!newState.equals(state)) {
            log("state " + newState + (newState.equals("PLAYING") && speed != 1 ? " at speed " + speed : ""));
        }
        state = newState;
    }

    /** Moves the position on by the time played at the play speed; the end of the media stops it. */
    private synchronized void advance() {
        if (!state.equals("PLAYING")) {
            return;
        }
        long now = System.currentTimeMillis();
        // The position comes from wall-clock time multiplied by speed, not from decoded media. It
        // therefore keeps moving while the fetch is still running, or after a fetch that failed
        // once some bytes had arrived.
        positionMs += (now - since) * speed;
        since = now;
        if (positionMs >= durationMs) {
            positionMs = 0;
            speed = 1;
            log("end of media");
            setState("STOPPED");
        } else if (positionMs < 0) {
            positionMs = 0;
            speed = 1;
        }
    }

    private synchronized void startFetch(String url) {
        cancelFetch();
        fetchedBytes = 0;
        fetchDone = false;
        fetchedMimeType = null;
        fetchThread = new Thread(() -> fetch(url), "stand-in TV fetch");
        fetchThread.setDaemon(true);
        fetchThread.start();
    }

    private synchronized void cancelFetch() {
        fetchThread = null;
        if (fetchConnection != null) {
            fetchConnection.disconnect();
            fetchConnection = null;
        }
    }

    /** Reads the whole media from loopback (the TV lives on this machine), as a TV would play it. */
    private void fetch(String url) {
        Thread self = Thread.currentThread();
        String local = url;
        try {
            URL given = new URL(url);
            local = new URL(given.getProtocol(), "127.0.0.1", given.getPort(), given.getFile()).toString();
            HttpURLConnection connection = (HttpURLConnection) new URL(local).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            synchronized (this) {
                if (fetchThread != self) {
                    return;
                }
                fetchConnection = connection;
                fetchedUrl = local;
            }
            log("fetching " + local);
            String mime = connection.getContentType();
            synchronized (this) {
                fetchedMimeType = mime;
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0 && fetchThread == self; ) {
                    fetchedBytes += n;
                    synchronized (this) {
                        // The first chunk of bytes that arrives is enough to switch TRANSITIONING
                        // to PLAYING. There is no buffering or decoding as on a real set.
                        if (state.equals("TRANSITIONING")) {
                            since = System.currentTimeMillis();
                            setState("PLAYING");
                        }
                    }
                }
            }
            log("fetched " + local + ": " + fetchedBytes + " bytes, " + mime + (fetchThread == self ? "" : " (stopped)"));
        } catch (IOException e) {
            log("fetch of " + local + " failed after " + fetchedBytes + " bytes: " + e);
            synchronized (this) {
                if (fetchThread == self && fetchedBytes == 0 && state.equals("TRANSITIONING")) {
                    setState("STOPPED");
                }
            }
        }
        synchronized (this) {
            if (fetchThread == self) {
                fetchDone = true;
                if (state.equals("TRANSITIONING")) {
                    since = System.currentTimeMillis();
                    setState("PLAYING");
                }
            }
        }
    }

    private static long didlDuration(String didl) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(didl.getBytes(StandardCharsets.UTF_8)));
            NodeList res = document.getElementsByTagNameNS("*", "res");
            long duration = res.getLength() == 0 ? -1 : parseTime(((Element) res.item(0)).getAttribute("duration"));
            if (duration > 0) {
                return duration;
            }
        } catch (Exception ignored) {
        }
        return STANDIN_DURATION_MS;
    }

    /** "H:MM:SS[.fff]" to milliseconds, -1 when it is no such time. */
    private static long parseTime(String time) {
        try {
            String[] parts = time.trim().split(":");
            return Math.round((Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Double.parseDouble(parts[2])) * 1000);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static Element firstElement(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A TLS context with a self-signed key made once by the JDK's keytool. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            File dir = Files.createTempDirectory("standin-tv").toFile();
            File store = new File(dir, "tv.p12");
            char[] password = "standin".toCharArray();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "tv", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, password);
            }
            store.delete();
            dir.delete();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            tls = context;
        }
        return tls;
    }

    private static class Fault extends Exception {
        final int code;

        Fault(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    /** The Samsung websocket remote API: lets every remote in and opens the browser URLs it is sent. */
    private class SamsungRemote extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception startError;

        SamsungRemote(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            log("Samsung remote connected: " + handshake.getResourceDescriptor());
            // Any resource path is accepted, and the connect event is sent at once with a fixed
            // token. A real Samsung TV first asks the viewer to allow a new remote.
            conn.send("{\"event\":\"ms.channel.connect\",\"data\":{\"id\":\"" + UUID.randomUUID() + "\",\"clients\":[],\"token\":\"10001\"}}");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            log("Samsung remote message: " + message);
            try {
                JsonObject json = JsonParser.parseString(message).getAsJsonObject();
                JsonObject params = json.getAsJsonObject("params");
                // Only browser launches are acted on. Every other message, including the
                // ms.remote.control key presses that a real TV would carry out, is only logged.
                if ("ms.channel.emit".equals(json.get("method").getAsString()) && "ed.apps.launch".equals(params.get("event").getAsString())) {
                    JsonObject data = params.getAsJsonObject("data");
                    if ("org.tizen.browser".equals(data.get("appId").getAsString())) {
                        String url = data.get("metaTag").getAsString();
                        openedUrls.add(url);
                        log("browser opens " + url);
                        startFetch(url);
                    }
                }
            } catch (RuntimeException e) {
                log("Samsung remote: unreadable message: " + e);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            log("Samsung remote closed " + code + (remote ? " by the remote" : ""));
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            log("Samsung remote error: " + ex);
            if (conn == null && started.getCount() > 0) {
                startError = ex;
                started.countDown();
            }
        }
    }
}
