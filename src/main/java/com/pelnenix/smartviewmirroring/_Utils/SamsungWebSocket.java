/*
 * Keeps at most one websocket, to one TV, in a process-wide singleton and turns openUrl calls into
 * browser-launch messages. openUrl either reuses the socket for the same host or replaces it. The
 * library's callbacks feed received and dropped, which ignore events from any socket that is no
 * longer current. A URL asked for before the TV answers waits in pendingUrl and is sent on
 * ms.channel.connect. The token the TV returns is kept across reconnects.
 */
package com.pelnenix.smartviewmirroring._Utils;

import android.util.Base64;
import android.util.Log;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The Samsung TV's websocket remote API (wss://TV:8002/api/v2/channels/samsung.remote.control),
 * over TLS with NaiveSSLContext to accept the TV's self-signed certificate. A URL is opened in the
 * TV's browser once the TV has let the remote in (ms.channel.connect). The port is the setting
 * "samsung.ws.port", 8002 by default.
 */
public class SamsungWebSocket {
    private static final String TAG = SamsungWebSocket.class.getName();
    private static final String REMOTE_NAME = "Smart View Mirroring";
    private static SamsungWebSocket instance;
    private WebSocket socket;
    private String socketHost;
    private boolean ready;
    private String pendingUrl;
    private String token;

    private SamsungWebSocket() {
    }

    public static synchronized SamsungWebSocket getInstance() {
        if (instance == null) {
            instance = new SamsungWebSocket();
        }
        return instance;
    }

    /** Asks the TV at tvIp to open the URL in its browser, connecting to it first when needed. */
    public synchronized void openUrl(String tvIp, String url) {
        // For the same TV, the URL is sent now if the TV has already accepted; otherwise it
        // replaces any waiting URL, so only the latest one is launched. tvIp must not be null.
        if (socket != null && tvIp.equals(socketHost)) {
            if (ready) {
                launchBrowser(url);
            } else {
                pendingUrl = url;
            }
            return;
        }
        // closeSocket clears pendingUrl, so the URL is stored only after the call.
        closeSocket();
        pendingUrl = url;
        try {
            // The name query parameter is Base64-encoded with NO_WRAP, so no line break ends up in
            // the URL.
            String name = Base64.encodeToString(REMOTE_NAME.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            // Certificate and hostname checks are relaxed for the TV. A token saved from an
            // earlier connect is appended to the request. A connection attempt gives up after 5000
            // ms.
            socket = new WebSocketFactory()
                    .setSSLContext(NaiveSSLContext.getInstance("TLS"))
                    .setVerifyHostname(false)
                    .setConnectionTimeout(5000)
                    .createSocket("wss://" + tvIp + ":" + System.getProperty("samsung.ws.port", "8002")
                            + "/api/v2/channels/samsung.remote.control?name=" + name + (token != null ? "&token=" + token : ""));
            // Recorded so that a later openUrl for the same IP reuses this socket.
            socketHost = tvIp;
            socket.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String text) {
                    received(websocket, text);
                }

                @Override
                public void onConnectError(WebSocket websocket, WebSocketException exception) {
                    Log.e(TAG, "onConnectError: " + exception);
                    dropped(websocket);
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                    dropped(websocket);
                }
            });
            // Returns at once; the handshake runs on the library's thread, and its outcome arrives
            // through the listener above.
            socket.connectAsynchronously();
        } catch (Exception e) {
            Log.e(TAG, "openUrl: " + e);
            socket = null;
        }
    }

    private synchronized void received(WebSocket websocket, String text) {
        Log.d(TAG, "received: " + text);
        // Messages from a socket that has already been replaced or closed are ignored.
        if (websocket != socket) {
            return;
        }
        try {
            JSONObject message = new JSONObject(text);
            if ("ms.channel.connect".equals(message.optString("event"))) {
                JSONObject data = message.optJSONObject("data");
                if (data != null && data.has("token")) {
                    token = data.getString("token");
                }
                ready = true;
                if (pendingUrl != null) {
                    launchBrowser(pendingUrl);
                    pendingUrl = null;
                }
            } else if ("ms.channel.unauthorized".equals(message.optString("event"))) {
                // The TV refused the remote, so the socket is closed and any waiting URL is
                // discarded.
                closeSocket();
            }
        } catch (Exception e) {
            Log.e(TAG, "received: " + e);
        }
    }

    private synchronized void dropped(WebSocket websocket) {
        // Skips drops of older sockets, which would otherwise clear the current one. pendingUrl
        // and socketHost are kept, and because socket is now null the next openUrl opens a fresh
        // socket.
        if (websocket == socket) {
            socket = null;
            ready = false;
        }
    }

    private void launchBrowser(String url) {
        try {
            // Emits ed.apps.launch to the host, asking the TV to start its browser app with the
            // URL as metaTag. Both callers hold the lock and reach this only with a non-null
            // socket.
            JSONObject data = new JSONObject().put("appId", "org.tizen.browser").put("action_type", "NATIVE_LAUNCH").put("metaTag", url);
            JSONObject params = new JSONObject().put("event", "ed.apps.launch").put("to", "host").put("data", data);
            socket.sendText(new JSONObject().put("method", "ms.channel.emit").put("params", params).toString());
        } catch (Exception e) {
            Log.e(TAG, "launchBrowser: " + e);
        }
    }

    public synchronized void closeSocket() {
        if (socket != null) {
            socket.disconnect();
        }
        socket = null;
        ready = false;
        pendingUrl = null;
    }
}
