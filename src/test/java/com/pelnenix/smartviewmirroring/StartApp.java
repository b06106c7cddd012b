package com.pelnenix.smartviewmirroring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.tv.StandInTv;

/**
 * The README's start command: starts the stand-in TV on loopback (settings standin.tv.*), points
 * the app's TV search at it, runs the app under Robolectric and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInTv tv = StandInTv.fromSettings().start(0, 0);
        System.setProperty("connectsdk.ssdp.address", tv.ssdpAddress());
        if (Boolean.getBoolean("standin.tv.samsung")) {
            System.setProperty("samsung.ws.port", String.valueOf(tv.samsungPort()));
        }
        Activity home = AppLauncher.launch();
        for (int i = 0; i < 20; i++) { // let the search find the TV (real time) and the picker list it
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(AppLauncher.screen(home));
    }
}
