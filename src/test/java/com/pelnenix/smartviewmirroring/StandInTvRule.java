package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.pelnenix.smartviewmirroring._Utils.DevicePicker;
import com.pelnenix.smartviewmirroring._Utils.SamsungWebSocket;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.StandInTv;

/**
 * Test set-up: starts stand-in TVs (discovery pointed at them), connects one from the home screen's
 * picker, and clears the static state a connection and a cast leave behind.
 */
public class StandInTvRule extends ExternalResource {
    static final String SSDP = "connectsdk.ssdp.address";
    private final String ssdpDefault = System.getProperty(SSDP);
    private final List<StandInTv> tvs = new ArrayList<>();

    @Override
    protected void before() {
        DiscoveryManager.destroy();
    }

    @Override
    protected void after() {
        DiscoveryManager.destroy();
        SamsungWebSocket.getInstance().closeSocket();
        System.clearProperty("samsung.ws.port");
        StreamingManager manager = StreamingManager.getInstance(RuntimeEnvironment.getApplication());
        ConnectableDevice device = manager.getDevice();
        if (device != null) {
            device.disconnect();
        }
        manager.setDevice(null);
        ReflectionHelpers.setStaticField(DevicePicker.class, "isConnected", false); // static, outlives the test
        BrowserActivity.mediaControl = null;
        BrowserActivity.launchSession = null;
        BrowserActivity.videoMeta = null;
        PlaybackControlsActivity.isPlaying = false;
        tvs.forEach(StandInTv::stop);
        System.setProperty(SSDP, ssdpDefault);
    }

    /** Starts a TV answering discovery on ssdpPort (0: any) and points discovery at it. */
    StandInTv tv(String name, boolean samsung, int ssdpPort) throws Exception {
        StandInTv tv = new StandInTv(name, samsung).start(ssdpPort, 0);
        tvs.add(tv);
        System.setProperty(SSDP, tv.ssdpAddress());
        return tv;
    }

    /** Starts the app and picks the TV in the picker the home screen opens. */
    MainActivity connectFromHome(String name) throws Exception {
        MainActivity home = (MainActivity) AppLauncher.launch();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listDevices);
        until(() -> AppLauncher.screen(home).contains(name));
        list.performItemClick(list.getChildAt(0), 0, 0);
        until(() -> "Device Connected".equals(ShadowToast.getTextOfLatestToast()));
        return home;
    }

    /** Runs the main looper until the condition holds (background threads post to it), 10 s at most. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            AppLauncher.runFor(Duration.ofMillis(20));
        }
    }
}
