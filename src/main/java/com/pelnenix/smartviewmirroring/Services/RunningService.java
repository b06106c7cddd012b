/*
 * Keeps the app running as a foreground service behind a silent, ongoing notification, and refuses
 * binding by returning null. Each start promotes the service again. From Android 8,
 * startForeground() builds a channel and a notification with id 2 whose tap opens this app's page
 * in system settings. Older versions go foreground with id 1 and an empty Notification.
 */
package com.pelnenix.smartviewmirroring.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.pelnenix.smartviewmirroring.R;

public class RunningService extends Service {

    private static final int NOTIF_ID = 11;
    private static final String NOTIFY_CHANNEL_ID = "11";

    public RunningService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground();
        } else
            startForeground(1, new Notification());
        return super.onStartCommand(intent, flags, startId);

    }

    @RequiresApi(api = Build.VERSION_CODES.O)

    private void startForeground() {
        Log.d("Test","startForeground: started in foreground...");
        // IMPORTANCE_NONE keeps this channel's notifications from being shown, and its id must
        // match the channel id given to the builder below.
        NotificationChannel chan = new NotificationChannel("com.youtphone.app1","My Background Service",NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The package: URI points the details screen at this app rather than another one.
        intent.setData(Uri.parse("package:" + getPackageName()));

        // Request code 0 with FLAG_IMMUTABLE; an explicit mutability flag is required when
        // targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"com.youtphone.app1");
        Notification notification = builder.setOngoing(true).setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.screen)
                .setContentTitle(getString(R.string.appinbackground))
                .setContentText(getString(R.string.taptostop))
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setNotificationSilent()
                .build();
        startForeground(2, notification);
    }
}
