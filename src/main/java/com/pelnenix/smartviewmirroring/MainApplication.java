package com.pelnenix.smartviewmirroring;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.connectsdk.discovery.DiscoveryManager;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PreferencesHelper.init(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Constant.CHANNEL_ID, "Playback",
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Makes sure the TV discovery runs for the device pickers: sets it up when nothing has yet,
     * or when ConnectActivity destroyed it, and starts it.
     */
    public static void checkDiscoveryManager(Context context) {
        if (DiscoveryManager.getInstance() == null) {
            DiscoveryManager.init(context.getApplicationContext());
            DiscoveryManager.getInstance().registerDefaultDeviceTypes();
            DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        }
        DiscoveryManager.getInstance().start();
    }
}
