package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelnenix.smartviewmirroring._Utils.AlertDevicePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensHomeWithDevicePickerWhenNoTvIsConnected() throws Exception {
        Activity home = AppLauncher.launch();
        assertTrue(home instanceof MainActivity);
        assertTrue(home.findViewById(R.id.photo_cast_btn).isShown());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDevicePicker);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
