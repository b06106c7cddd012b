/*
 * Mirrors the device screen as a Motion JPEG feed from a local HTTP server on port 8084. onCreate
 * goes foreground and starts a background HandlerThread and an orientation listener.
 * onStartCommand then turns the screen-capture permission result into a MediaProjection that
 * renders into a virtual display backed by an ImageReader. Each frame arrives on the handler
 * thread, is throttled to maxFPS, copied into a Bitmap with row padding removed, and sent to the
 * MotionJpegStreamer. A rotation change rebuilds the reader and display at new dimensions, and
 * onDestroy tears it all down.
 */
package com.pelnenix.smartviewmirroring.Services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.pelnenix.smartviewmirroring.MainActivity;
import com.pelnenix.smartviewmirroring.R;
import com.pelnenix.smartviewmirroring._Utils.Http.HttpServer;
import com.pelnenix.smartviewmirroring._Utils.Http.MotionJpegStreamer;
import com.pelnenix.smartviewmirroring._Utils.Http.ViewJpegStream;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;

import java.nio.ByteBuffer;

public class StreamingService extends Service implements ImageReader.OnImageAvailableListener {

    public static boolean isRunning;
    private ImageReader mImageReader;
    private MotionJpegStreamer mjpgStreamer;
    private HttpServer server;
    private String CHANNEL_ID = "com.pelnenix.smartviewmirroring.Services.StreamingServiceChannel";
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private static int mScreenW;
    private static int mScreenH;
    private int mScreenDensity;

    /**
     * Quarter-turn index from 0 to 3 last reported by the orientation listener; only a change in
     * it schedules a rebuild.
     */
    public int currentRotation = 0;
    /**
     * Padded-width scratch bitmap reused by getCleanBitmap across frames; it is cleared whenever
     * the capture size changes so that it is reallocated.
     */
    private Bitmap reusableBitmap;
    private OrientationEventListener listener;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Long lastImageMillis = 0L;
    /**
     * With 30, a frame arriving within 1000 / 30 = 33 ms (integer division) of the last sent frame
     * is dropped.
     */
    private int maxFPS = 30;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without both capture extras, for example when a sticky restart delivers a null intent,
        // nothing is set up and the service just stays alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && intent != null && isValidStartIntent(intent)) {
            MediaProjectionManager projectionManager = (MediaProjectionManager)
                    getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            // Result code and data intent come from the screen capture permission result.
            mMediaProjection = projectionManager.getMediaProjection(intent.getIntExtra("RESULT_CODE", Activity.RESULT_CANCELED), (Intent) intent.getParcelableExtra("DATA"));
            // Android 14 refuses a virtual display to a projection with no callback registered.
            mMediaProjection.registerCallback(new MediaProjection.Callback() {}, imageThreadHandler);


            // Runs before the reader and display are created because both take the scaled size it
            // computes.
            readScreenData();

            // Up to two images can be held at once, so onImageAvailable closes every image it
            // acquires, on each path.
            mImageReader = ImageReader.newInstance(mScreenW, mScreenH, PixelFormat.RGBA_8888, 2);
            mImageReader.setOnImageAvailableListener(this, imageThreadHandler /* Listener will be called on the backing HandlerThread. */);
            mVirtualDisplay = mMediaProjection.createVirtualDisplay("Screen Mirroring", mScreenW, mScreenH, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, mImageReader.getSurface(), (VirtualDisplay.Callback) null, imageThreadHandler /* Callbacks must be invoked on the same Handler thread where ImageReader#setOnImageAvailableListener is called with a non-null Handler value. */);


            startHttp();
        }
        return START_STICKY;
    }



    /**
     * Scales the default display so its longer side becomes 720 pixels, keeping the aspect ratio.
     * For example, 1440x720 gives a multiplier of 2 and a 720x360 capture, while a smaller 480x800
     * screen gives about 1.11 and is scaled up to 432x720. The density is kept unscaled.
     */
    private void readScreenData() {
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;
        float multiplier = 1f;
        Point size = new Point();
        window.getDefaultDisplay().getSize(size);
        if (size.x > size.y) {
            multiplier = size.x / 720f;
            mScreenW = (int) (size.x / multiplier);
            mScreenH = (int) (size.y / multiplier);
        } else {
            multiplier = size.y / 720f;
            mScreenW = (int) (size.x / multiplier);
            mScreenH = (int) (size.y / multiplier);
        }
    }

    /**
     * @param intent The intent to check.
     * @return True if the given intent contains all the information necessary to start a capture, false otherwise.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean isValidStartIntent(@NonNull Intent intent) {
        return intent.hasExtra("RESULT_CODE") && intent.hasExtra("DATA");
    }

    /**
     * Handler on imageThread, created in onCreate; the projection, reader and display callbacks
     * and the delayed rotation rebuild all run on it.
     */
    private Handler imageThreadHandler;
    private HandlerThread imageThread;


    @Override
    public void onCreate() {
        super.onCreate();
        imageThread = new HandlerThread("BitmapCapture", Process.THREAD_PRIORITY_BACKGROUND);
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setOngoing(true)
                .setContentText("Screen Mirroring is Active")
                .setContentTitle("Smart View Mirroring Cast")
                .setVibrate(null)
                .setSmallIcon(R.drawable.cast_ic_notification_small_icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();
        startForeground(100, notification);

        imageThread.start();
        // This handler must exist before onStartCommand runs, since it is passed to the
        // projection, the reader and the virtual display.
        imageThreadHandler = new Handler(imageThread.getLooper());


         listener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {

                // Rounds the sensor angle to the nearest quarter turn: 100 gives 145 / 90 = 1, and
                // 350 gives 395 / 90 = 4, which wraps to 0.
                int rotation = (orientation + 45) / 90 % 4;
                if (currentRotation != rotation) {
                    currentRotation = rotation;
                    // Cancelling the pending rebuild first means a burst of changes triggers a
                    // single rebuild, 500 ms after the last one.
                    imageThreadHandler.removeCallbacks(runnable);
                    imageThreadHandler.postDelayed(runnable, 500);
                }
            }
        };

        if (listener.canDetectOrientation()) {
            listener.enable();
        }

        StreamingManager.getInstance(this).setScreenStreaming(true);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
           updateOrientation();
        }
    };

    /**
     * Rebuilds capture at the current screen size on imageThread through the posted runnable: it
     * rereads the size, replaces the ImageReader, then recreates the virtual display on the new
     * reader's surface.
     */
    public void updateOrientation() {

        readScreenData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                if (mImageReader != null) {
                    mImageReader.setOnImageAvailableListener(null, null);
                    mImageReader.close();
                    mImageReader = null;
                }
                mImageReader = ImageReader.newInstance(mScreenW, mScreenH, PixelFormat.RGBA_8888, 2);
                mImageReader.setOnImageAvailableListener(this, imageThreadHandler);
                // Forces getCleanBitmap to allocate a scratch bitmap that fits the new size.
                reusableBitmap = null;
                if (mMediaProjection != null && mImageReader != null) {
                    // The old display is released before a new one is made at the new width,
                    // height and density.
                    mVirtualDisplay.release();
                    mVirtualDisplay =
                            mMediaProjection.createVirtualDisplay("Screen Mirroring", mScreenW, mScreenH, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, mImageReader.getSurface(), null, imageThreadHandler);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Teardown order: clear the streaming flag, stop capture and the server, stop rotation
        // events, then end the image thread and leave the foreground.
        StreamingManager.getInstance(this).setScreenStreaming(false);
        stopScreenSharing();
        listener.disable();
        imageThread.quitSafely();
        stopForeground(true);
        super.onDestroy();
    }

    public void createNotificationChannel() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Deleting first lets the channel be recreated with these settings, because an
            // existing channel keeps its earlier importance, sound and vibration.
            manager.deleteNotificationChannel(CHANNEL_ID);
            NotificationChannel serviceChannel = new NotificationChannel(CHANNEL_ID, "Screen Mirroring", NotificationManager.IMPORTANCE_NONE);
            serviceChannel.enableLights(false);
            serviceChannel.setVibrationPattern(new long[]{0L});
            serviceChannel.enableVibration(false);
            serviceChannel.setShowBadge(false);
            serviceChannel.setSound(null, null);
            serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Stops screen sharing and calls destroyMediaProjection(). Has no effect unless a virtual display exists.
     */
    @SuppressWarnings("JavaDocReference")
    private void stopScreenSharing() {
        if (mVirtualDisplay == null) {
            return;
        }
        // Order: close the reader, release the display, stop the projection, then stop the HTTP
        // server.
        if (mImageReader != null)
            mImageReader.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mVirtualDisplay.release();
        }
        destroyMediaProjection();
        stopHttp();
    }

    /**
     * Revokes the previously obtained MediaProjection instance and it's associated privileges. Has no effect if no projection is held.
     */
    @SuppressWarnings("JavaDocReference")
    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mMediaProjection.stop();
            }
            mMediaProjection = null;
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        android.media.Image img = null;
        try {

            img = reader.acquireLatestImage();
            Long now = System.currentTimeMillis();

            // For example, with lastImageMillis 1000 and now 1020, 20 < 33, so the frame is closed
            // and skipped.
            if(now-lastImageMillis<(1000/maxFPS)){
                if (img != null) {
                    img.close();
                }
                return;
            }

            lastImageMillis = now;

            // Each sent frame is a fresh Bitmap with any row padding removed.
            mjpgStreamer.send(getCleanBitmap(img));

            if (img != null) {
                img.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (img != null) {
                img.close();
            }
        } catch (Throwable e) {
            if (img != null) {
                img.close();
            }
            throw e;
        }
    }

    /**
     * Copies an RGBA_8888 image into an ARGB_8888 Bitmap of the image's own size. Rows in the
     * plane can be longer than the width. When they are, the whole buffer is copied into a wider
     * scratch bitmap, and the left w columns are cropped out.
     */
    private Bitmap getCleanBitmap(Image img){
        int w = img.getWidth(), h = img.getHeight();
        final Image.Plane[] planes = img.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // For example, w 720, pixelStride 4 and rowStride 2944 give rowPadding 64 and wBuffer 720
        // + 16 = 736.
        int rowPadding = rowStride - pixelStride * w;

        int wBuffer = w + rowPadding / pixelStride;
        if(wBuffer > w){
            if(reusableBitmap==null){
                reusableBitmap = Bitmap.createBitmap(wBuffer, h, Bitmap.Config.ARGB_8888);
            }
            if(reusableBitmap!=null){
                reusableBitmap.copyPixelsFromBuffer(buffer);
                if(reusableBitmap!=null){
                    // The crop makes a new bitmap for each frame, leaving the scratch bitmap free
                    // for the next copy.
                    return Bitmap.createBitmap(reusableBitmap,0,0,w,h);
                }else{
                    return null;
                }
            }else{
                return null;
            }
        }
        // No row padding: copy straight into a bitmap of the image size.

        Bitmap img2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if(img2!=null){
            if(buffer!=null){
                img2.copyPixelsFromBuffer(buffer);
            }
        }
        return img2;
    }


    /**
     * Builds a new streamer and an HTTP server on port 8084, with the streamer serving
     * stream.mjpeg and a ViewJpegStream serving viewStream. If creating the server fails, the
     * error is printed and server stays null, while the streamer still exists.
     */
    private void startHttp() {
        mjpgStreamer = new MotionJpegStreamer();
        server = null;
        try {
            server = new HttpServer(8084);
            server.addHandler("stream.mjpeg", mjpgStreamer);
            server.addHandler("viewStream", new ViewJpegStream(getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the stream handler before stopping the server; nothing happens if no server was
     * started.
     */
    private void stopHttp() {

        if (server != null) {
            if (mjpgStreamer != null) {
                server.removeHandler("stream.mjpeg", mjpgStreamer);
            }
            server.stop();
            server = null;
        }
    }
}
