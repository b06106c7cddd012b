/*
 * Starts parts the app declares without a full user flow. RunningService must post a foreground
 * notification with a title and a tap intent. DrawerListAdapter must render its labels, and
 * BottomSheetDevicePicker must list each discovered device once and empty its list on dismiss.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DLNAService;
import com.pelnenix.smartviewmirroring.Services.RunningService;
import com.pelnenix.smartviewmirroring._Utils.BottomSheetDevicePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The service and adapters the app declares work when started or created. */
@RunWith(RobolectricTestRunner.class)
public class DeclaredPartsTest {

    @Test
    public void runningServiceShowsForegroundNotification() {
        // The service is both created and started, so the notification read below is the last one
        // posted on the start path.
        RunningService service = Robolectric.buildService(RunningService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Smart View Mirroring is running", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.contentIntent != null);
    }

    @Test
    public void drawerAdapterAndBottomSheetPickerShowTheirViews() throws Exception {
        Activity home = AppLauncher.launch();
        DrawerListAdapter drawer = new DrawerListAdapter(home, new ArrayList<>(List.of("Settings", "Exit")),
                new int[] {R.drawable.ic_star, R.drawable.ic_close});
        TextView exit = drawer.getView(1, null, null).findViewById(R.id.tv_title);
        assertEquals("Exit", exit.getText().toString());
        // The row labelled Exit, at position 1, is expected in md_red_500.
        assertEquals(home.getColor(R.color.md_red_500), exit.getCurrentTextColor());

        BottomSheetDevicePicker picker = new BottomSheetDevicePicker(home);
        picker.show();
        // Lets the dialog's pending layout run so its title is actually shown before it is
        // checked.
        AppLauncher.runFor(Duration.ofMillis(100));
        assertTrue(picker.isShowing());
        assertTrue(((TextView) picker.findViewById(R.id.pickerTitle)).isShown());
        // Three discoveries, where the third repeats the first one's address and name, so the
        // picker must drop the duplicate. split(" ")[0] gives the address and substring(9) skips
        // the 8-character address plus its space, leaving e.g. Den TV.
        for (String tv : new String[] {"10.0.0.5 Den TV", "10.0.0.6 Patio TV", "10.0.0.5 Den TV"}) {
            picker.onDeviceAdded(DiscoveryManager.getInstance(), new ConnectableDevice(tv.split(" ")[0], tv.substring(9), null, null,
                    new DLNAService("http://" + tv.split(" ")[0] + "/AVTransport", null)));
        }
        AppLauncher.runFor(Duration.ofMillis(100));
        ListView list = picker.findViewById(R.id.listDevices);
        // The duplicate was merged, leaving two distinct TVs.
        assertEquals(2, list.getAdapter().getCount());
        picker.dismiss();
        // Dismissing empties the same adapter the list still holds.
        assertEquals(0, list.getAdapter().getCount());
    }
}
