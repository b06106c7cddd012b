/*
 * Checks a cold start with no TV connected under Robolectric: the launched activity is the home
 * screen, its photo cast button is visible, and the device picker dialog is open and showing.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelnenix.smartviewmirroring._Utils.AlertDevicePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensHomeWithDevicePickerWhenNoTvIsConnected() throws Exception {
        Activity home = AppLauncher.launch();
        assertTrue(home instanceof MainActivity);
        assertTrue(home.findViewById(R.id.photo_cast_btn).isShown());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDevicePicker);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the exit sheet's ad request finds no fill, so it shows no ad
        BottomExitDialog exit = ReflectionHelpers.getField(home, "bottomExitDialog");
        // If the native ad container has zero children, no ad view was added.
        assertEquals(0, ((ViewGroup) exit.findViewById(R.id.native_ad_containerexit)).getChildCount());
    }
}
