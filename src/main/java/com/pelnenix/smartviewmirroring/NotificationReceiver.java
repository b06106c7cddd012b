package com.pelnenix.smartviewmirroring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnenix.smartviewmirroring.Services.PlayerService;

/**
 * Receives the PLAY and STOP taps from the playback notification and forwards the action to
 * PlayerService, which passes it on to its ActionPlaying callback.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Intent serviceIntent = new Intent(context, PlayerService.class);
        serviceIntent.putExtra("myActionName", intent.getAction());
        try {
            context.startService(serviceIntent);
        } catch (IllegalStateException e) {
            // Newer Android versions refuse to start a service while the app is in the
            // background; the tap is dropped in that case.
            Log.e("NotificationReceiver", "Could not start PlayerService", e);
        }
    }
}
