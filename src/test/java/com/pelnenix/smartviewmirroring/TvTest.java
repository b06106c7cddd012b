package com.pelnenix.smartviewmirroring;

import static com.pelnenix.smartviewmirroring.StandInTvRule.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.pelnenix.smartviewmirroring._Utils.AlertDevicePicker;
import com.pelnenix.smartviewmirroring._Utils.AlertDialogDisconnect;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.tv.StandInTv;

/** Finding, connecting and controlling a TV (the stand-in TV on loopback). */
@RunWith(RobolectricTestRunner.class)
public class TvTest {
    /**
     * Sets connectsdk.ssdp.address to the TV started last. After each test it destroys discovery,
     * disconnects and drops the manager's device, and stops every TV it started.
     */
    @Rule
    public final StandInTvRule tvs = new StandInTvRule();
    /**
     * Filled by server(), so each test's servers are stopped and their loopback ports freed.
     */
    private final List<HttpServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        // A delay of 0 stops each server without waiting for open exchanges.
        servers.forEach(server -> server.stop(0));
    }

    @Test
    public void homePickerConnectsTheTvAndTheDisconnectDialogDropsIt() throws Exception {
        // Port 0 lets the TV pick any free port, and false starts the plain renderer rather than
        // the Samsung variant.
        tvs.tv("Living Room TV", false, 0);
        Activity home = AppLauncher.launch();
        // With no TV connected, the home screen opens this picker at launch. Its rows arrive
        // later, as discovery answers come in on other threads.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listDevices);
        // The picker shows the friendly name with the service name on the next line.
        until(() -> AppLauncher.screen(home).contains("Living Room TV\nDLNA Renderer"));
        assertEquals(1, list.getCount());
        // Row 0 is the only row. The toast appears only once connecting has finished, so until
        // keeps the main looper running meanwhile.
        list.performItemClick(list.getChildAt(0), 0, 0);
        until(() -> "Device Connected".equals(ShadowToast.getTextOfLatestToast()));
        ImageView icon = home.findViewById(R.id.btn_connect);
        TextView text = home.findViewById(R.id.text_connected);
        // getCreatedFromResId tells which drawable resource the icon was built from, here the
        // connected cast icon.
        assertEquals(R.drawable.ic_baseline_cast_connected_24, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("Connected to Living Room TV", text.getText().toString());

        AppLauncher.runFor(Duration.ofMillis(1100));
        // With a device connected, tapping the icon opens the disconnect dialog, not the picker.
        icon.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialogDisconnect);
        assertTrue(AppLauncher.screen(home).contains("Disconnect from Living Room TV"));
        dialog.findViewById(R.id.disconnect_textview).performClick();
        until(() -> "Device Disconnected".equals(ShadowToast.getTextOfLatestToast()));
        // After disconnecting, the manager reports no connection, and the icon and text return to
        // their not-connected state.
        assertFalse(StreamingManager.getInstance(home).isDeviceConnected());
        assertEquals(R.drawable.ic_baseline_cast_24, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(home.getString(R.string.make_sure), text.getText().toString());
    }

    @Test
    public void connectScreenCountsTheTvAndConnectsTheTappedOne() throws Exception {
        tvs.tv("Bedroom TV", false, 0);
        // setup() takes the screen through create, start and resume, so it begins its own search
        // for TVs.
        ConnectActivity screen = Robolectric.buildActivity(ConnectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class)).setup().get();
        TextView count = screen.findViewById(R.id.tv_count);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Both must hold: the label counts the devices found, and the list needs a laid-out row
        // before one can be tapped.
        until(() -> count.getText().toString().equals("Found (1) device(s)") && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Tapping a row connects and finishes the screen. Once isFinishing is true, the manager
        // holds the tapped device.
        until(screen::isFinishing);
        ConnectableDevice device = StreamingManager.getInstance(screen).getDevice();
        assertEquals("Bedroom TV", device.getFriendlyName());
        assertTrue(device.isConnected());
        assertEquals("Device Connected", ShadowToast.getTextOfLatestToast());
    }

    /** The picker lists an address once, as last found, and hears discovery only while it shows. */
    @Test
    public void pickerListsEachAddressOnceAndListensOnlyWhileShown() throws Exception {
        tvs.tv("Living Room TV", false, 0);
        Activity home = AppLauncher.launch();
        AlertDevicePicker picker = (AlertDevicePicker) ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.listDevices);
        until(() -> list.getCount() == 1);
        picker.onDeviceAdded(DiscoveryManager.getInstance(), new ConnectableDevice("192.168.1.20", "Patio TV", "QE55", null,
                new DLNAService("http://192.168.1.20/AVTransport", null)));
        tvs.tv("Kitchen TV", false, 0);
        until(() -> AppLauncher.screen(home).contains("Kitchen TV"));
        assertEquals(2, list.getCount());
        assertTrue(AppLauncher.screen(home).contains("Patio TV"));
        assertFalse(AppLauncher.screen(home).contains("Living Room TV"));

        // Cancelling hides the picker.
        picker.cancel();
        StandInTv late = tvs.tv("Late TV", false, 0);
        // The TV logs that its description was fetched, which shows discovery has found it. The
        // extra 200 ms of looper time lets any listener callback land.
        until(() -> late.events().stream().anyMatch(line -> line.startsWith("description fetched")));
        AppLauncher.runFor(Duration.ofMillis(200));
        // The list held 2 rows before the cancel. A count of 0 shows it was emptied and that Late
        // TV was not added while the picker was hidden.
        assertEquals(0, list.getAdapter().getCount());
        picker.show();
        AppLauncher.runFor(Duration.ofMillis(200));
        assertEquals(1, list.getCount());
    }

    /** With no TV answering the picker keeps searching, and the repeated search finds a TV that comes later. */
    @Test
    public void pickerKeepsSearchingUntilATvAnswers() throws Exception {
        int port;
        Activity home;
        // A bound UDP socket that never answers stands in for a silent network. try-with-resources
        // closes it, so Late TV can bind the same port later.
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            port = silent.getLocalPort();
            // Set before launch so that the picker's search is sent to this socket.
            System.setProperty(StandInTvRule.SSDP, "127.0.0.1:" + port);
            home = AppLauncher.launch();
            // receive waits at most 10 s, then throws SocketTimeoutException, failing the test if
            // no search arrives.
            silent.setSoTimeout(10000);
            DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
            silent.receive(search);
            // The search received is an SSDP request for MediaRenderer devices.
            assertTrue(new String(search.getData(), 0, search.getLength(), StandardCharsets.UTF_8)
                    .contains("ST: urn:schemas-upnp-org:device:MediaRenderer:1"));
            // Two seconds of looper time pass with no answer, so the picker should still be
            // searching.
            AppLauncher.runFor(Duration.ofSeconds(2));
        }
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals(0, ((ListView) picker.findViewById(R.id.listDevices)).getCount());
        assertTrue(picker.findViewById(R.id.searching_textview).isShown());
        assertTrue(picker.findViewById(R.id.my_progressBar).isShown());

        // The TV takes the port the silent socket freed. The picker can list it only if discovery
        // sends its search again.
        tvs.tv("Late TV", false, port);
        until(() -> AppLauncher.screen(home).contains("Late TV"));
        // Once a row exists, the searching label is hidden.
        assertFalse(picker.findViewById(R.id.searching_textview).isShown());
    }

    /** URLBase, when given, is what relative control URLs resolve against; the root device names the TV. */
    @Test
    public void descriptionIsReadFromTheSearchAnswer() throws Exception {
        HttpServer http = server();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        List<String> actions = new CopyOnWriteArrayList<>();
        // The description has a root device with a nested device that lists the services, and a
        // URLBase ending in /base/. The test expects the root's name, Hall TV, not Hall renderer.
        http.createContext("/dd.xml", e -> respond(e, 200, "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><URLBase>" + base
                + "/base/</URLBase><device><friendlyName>Hall TV</friendlyName><manufacturer>Acme</manufacturer>"
                + "<modelName>X1</modelName><deviceList><device><friendlyName>Hall renderer</friendlyName><serviceList>"
                + "<service><serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType>"
                + "<controlURL>rc/ctl</controlURL></service><service><serviceType>urn:schemas-upnp-org:service:AVTransport:1"
                + "</serviceType><controlURL>/avt</controlURL></service></serviceList></device></deviceList></device></root>"));
        // The relative controlURL rc/ctl, resolved against URLBase, gives /base/rc/ctl. Resolved
        // against the description's location it would give /rc/ctl, which has no handler here.
        http.createContext("/base/rc/ctl", e -> {
            actions.add(e.getRequestHeaders().getFirst("SOAPACTION"));
            // A GetVolume answer with CurrentVolume 37.
            respond(e, 200, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:GetVolumeResponse"
                    + " xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\"><CurrentVolume>37</CurrentVolume>"
                    + "</u:GetVolumeResponse></s:Body></s:Envelope>");
        });
        // A one-shot SSDP responder on a loopback port chosen by the system.
        DatagramSocket ssdp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread answers = new Thread(() -> {
            // LOCATION points discovery at the description served above.
            byte[] answer = ("HTTP/1.1 200 OK\r\nLOCATION: " + base + "/dd.xml\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
                    + "USN: uuid:hall::urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            // The socket answers a single search and is then closed. An IOException just ends the
            // thread.
            try (DatagramSocket socket = ssdp) {
                DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
                socket.receive(search);
                // The answer is sent straight back to the address that sent the search.
                socket.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
            } catch (IOException ignored) {
            }
        });
        answers.start();
        // Set before discover(), which starts the search that reads this address.
        System.setProperty(StandInTvRule.SSDP, "127.0.0.1:" + ssdp.getLocalPort());
        ConnectableDevice device = discover();
        assertEquals("Hall TV", device.getFriendlyName());
        assertEquals("X1", device.getModelName());
        assertEquals("Acme", device.getManufacturer());
        assertEquals("127.0.0.1", device.getIpAddress());
        Volume volume = new Volume();
        device.getVolumeControl().getVolume(volume);
        // until runs the main looper and polls the flag that the listener sets.
        until(volume::done);
        // Passing the error as the message makes a failure show it.
        assertNull(String.valueOf(volume.error), volume.error);
        // The TV's 37 arrives as 0.37.
        assertEquals(0.37f, volume.value, 0.001f);
        // The SOAPACTION header carries the quoted service type followed by #GetVolume.
        assertEquals("\"urn:schemas-upnp-org:service:RenderingControl:1#GetVolume\"", actions.get(0));
    }

    /** Media control acts on the TV's real state; a SOAP fault (UPnP error) reaches onError. */
    @Test
    public void mediaControlDrivesTheTvAndFaultsReachOnError() throws Exception {
        StandInTv tv = tvs.tv("Kitchen TV", false, 0);
        HttpServer media = server();
        // Serves 3000 zero bytes as video/mp4, with that exact Content-Length.
        media.createContext("/clip.mp4", e -> {
            e.getResponseHeaders().set("Content-Type", "video/mp4");
            e.sendResponseHeaders(200, 3000);
            try (OutputStream out = e.getResponseBody()) {
                out.write(new byte[3000]);
            }
        });
        // A singleton that the rule clears after the test.
        StreamingManager manager = StreamingManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setDevice(discover());
        manager.getDevice().connect();
        Launch launch = new Launch();
        // The launch result arrives through Launch. Its MediaLaunchObject carries the media
        // control and the launch session.
        manager.playMedia("Clip", "video/mp4", "http://127.0.0.1:" + media.getAddress().getPort() + "/clip.mp4", launch);
        until(launch::done);
        MediaControl control = launch.value.mediaControl;
        // The TV fetches the clip itself. fetchedBytes of 3000 shows the whole body was read.
        until(() -> tv.fetchDone() && tv.transportState().equals("PLAYING"));
        assertEquals(3000, tv.fetchedBytes());
        assertEquals("video/mp4", tv.fetchedMimeType());

        List<MediaControl.PlayStateStatus> states = new CopyOnWriteArrayList<>();
        // PlayStates appends every reported state to states, which until then checks.
        control.subscribePlayState(new PlayStates(states));
        until(() -> states.contains(MediaControl.PlayStateStatus.Playing));
        // Null listeners: no answer to the seek or the pause is awaited. The state check below
        // waits for the pause to take effect.
        control.seek(30000, null);
        control.pause(null);
        until(() -> states.contains(MediaControl.PlayStateStatus.Paused));
        Position position = new Position();
        control.getPosition(position);
        Length duration = new Length();
        control.getDuration(duration);
        until(() -> position.done() && duration.done());
        // Expects 30 000 ms within 1 000 ms, allowing for any play time around the seek.
        assertEquals(30000, position.value, 1000);
        assertEquals(tv.durationMs(), (long) duration.value);

        Answer<Object> up = new Answer<>();
        // The step up is awaited, so the getVolume that follows reads the raised level.
        manager.getDevice().getVolumeControl().volumeUp(up);
        until(up::done);
        Volume volume = new Volume();
        manager.getDevice().getVolumeControl().getVolume(volume);
        until(volume::done);
        assertEquals(0.51f, volume.value, 0.001f);

        Answer<Object> close = new Answer<>();
        // Closing the launch session stops playback. The TV reports STOPPED and the subscription
        // reports Idle.
        launch.value.launchSession.close(close);
        until(() -> close.done() && states.contains(MediaControl.PlayStateStatus.Idle));
        assertEquals("STOPPED", tv.transportState());
        Answer<Object> pause = new Answer<>();
        // Pausing after the stop makes the TV answer with a SOAP fault, which arrives as an error
        // whose message carries the UPnP code.
        control.pause(pause);
        until(pause::done);
        assertTrue(pause.error.getMessage(), pause.error.getMessage().contains("UPnP error 701"));
    }

    @Test
    public void samsungTvIsDetectedAndOpensTheStreamPageSentOverItsSocket() throws Exception {
        StandInTv tv = tvs.tv("Lounge TV", true, 0);
        // Tells the app's Samsung socket which port to reach. The rule clears this property after
        // the test.
        System.setProperty("samsung.ws.port", String.valueOf(tv.samsungPort()));
        StreamingManager manager = StreamingManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setDevice(discover());
        manager.getDevice().connect();
        assertTrue(manager.isDeviceSamsung());
        assertFalse(manager.isDirectCast());
        // The URL is only a value passed to the TV: the TV records what it is sent and opens
        // nothing.
        manager.startStreaming("http://127.0.0.1:1/viewStream", null);
        until(() -> tv.openedUrls().contains("http://127.0.0.1:1/viewStream"));

        // With no manufacturer and no service, this device is still taken for Samsung, so
        // detection here rests on the name or the model.
        manager.setDevice(new ConnectableDevice("127.0.0.1", "[TV] Samsung Q60", "QE55", null, null));
        assertTrue(manager.isDeviceSamsung());
        // A non-Samsung maker turns Samsung detection off and direct casting on.
        manager.setDevice(new ConnectableDevice("127.0.0.1", "Den TV", "OLED", "LG Electronics", null));
        assertFalse(manager.isDeviceSamsung());
        assertTrue(manager.isDirectCast());
    }

    /**
     * Binds loopback on any free port with the default backlog, starts the server, and records it
     * so stopServers can stop it.
     */
    private HttpServer server() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        servers.add(server);
        return server;
    }

    /**
     * Sends the exact body length as Content-Length. Closing the body stream completes the
     * exchange.
     */
    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Initialises discovery, which the rule destroyed before the test, registers a listener,
     * starts the search and waits up to 10 s for the first device. Devices found later are
     * ignored. The list is a CopyOnWriteArrayList because discovery callbacks add to it while
     * until reads it.
     */
    private static ConnectableDevice discover() throws InterruptedException {
        List<ConnectableDevice> added = new CopyOnWriteArrayList<>();
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        DiscoveryManager.getInstance().addListener(new DiscoveryManagerListener() {
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                added.add(device);
            }

            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            }

            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            }

            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            }
        });
        // The search goes to the address in connectsdk.ssdp.address, which the rule or the test
        // sets beforehand.
        DiscoveryManager.getInstance().start();
        until(() -> !added.isEmpty());
        return added.get(0);
    }

    /**
     * Stores the value from onSuccess or the error from onError, and marks done either way so that
     * until can stop waiting.
     */
    static class Answer<T> implements ResponseListener<T> {
        T value;
        ServiceCommandError error;
        private boolean done;

        public void onSuccess(T object) {
            value = object;
            done = true;
        }

        public void onError(ServiceCommandError error) {
            this.error = error;
            done = true;
        }

        boolean done() {
            return done;
        }
    }

    /**
     * Like Position, Length and Volume below, this class only ties Answer to one listener
     * interface, so a single recorder serves every callback type.
     */
    static class Launch extends Answer<MediaPlayer.MediaLaunchObject> implements MediaPlayer.LaunchListener {
    }

    static class Position extends Answer<Long> implements MediaControl.PositionListener {
    }

    static class Length extends Answer<Long> implements MediaControl.DurationListener {
    }

    static class Volume extends Answer<Float> implements VolumeControl.VolumeListener {
    }

    /**
     * A subscription reports many states, so onSuccess appends each state to the shared list and
     * never sets done.
     */
    static class PlayStates extends Answer<MediaControl.PlayStateStatus> implements MediaControl.PlayStateListener {
        private final List<MediaControl.PlayStateStatus> states;

        PlayStates(List<MediaControl.PlayStateStatus> states) {
            this.states = states;
        }

        @Override
        public void onSuccess(MediaControl.PlayStateStatus status) {
            states.add(status);
        }
    }
}
