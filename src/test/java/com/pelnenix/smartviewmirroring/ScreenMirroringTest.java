/*
 * Drives the screen mirroring flow under Robolectric against TVs from the StandInTvRule, with the
 * helpers playing the system's part. A test opens the home screen through AppLauncher, connects a
 * TV with the device picker, opens ScreenMirroringActivity and clicks START or STOP. start grants
 * a media projection and starts StreamingService by hand. screenFrame and the Screen shadow feed a
 * padded RGBA frame into the service's ImageReader, and get, frame and line read the result back
 * over HTTP from port 8084. Screen.frame and closed are static and outlive a test, so each test
 * sets them before the frame it pushes.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelnenix.smartviewmirroring.Services.StreamingService;
import com.pelnenix.smartviewmirroring._Utils.AlertDevicePicker;
import com.pelnenix.smartviewmirroring._Utils.HowToUseAlertDialog;
import com.pelnenix.smartviewmirroring._Utils.Http.HttpServer;
import com.pelnenix.smartviewmirroring._Utils.Http.MotionJpegStreamer;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

import standin.tv.StandInTv;

/**
 * Screen replaces ImageReader's acquireLatestImage for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenMirroringTest.Screen.class)
public class ScreenMirroringTest {
    /**
     * Each test asks this rule for its TVs with tvs.tv.
     */
    @Rule
    public final StandInTvRule tvs = new StandInTvRule();

    /**
     * The screen: the frame the virtual display's ImageReader hands out. Robolectric's ImageReader
     * gets no screen and its acquire never runs dry (acquireLatestImage would loop).
     */
    @Implements(ImageReader.class)
    public static class Screen {
        /**
         * Every acquireLatestImage call returns this one frame, whichever reader asks; it stays
         * null until a test sets it.
         */
        static Image frame;

        @Implementation
        protected Image acquireLatestImage() {
            return frame;
        }
    }

    /**
     * Counts close calls on the frames screenFrame makes, so a test resets it to 0 before checking
     * that a frame was released.
     */
    static int closed;

    @Test
    public void startCastsTheScreenToTheTvOnPort8084AndStopEndsIt() throws Exception {
        StandInTv tv = tvs.tv("Living Room TV", false, 0);
        ScreenMirroringActivity mirroring = castToTv();
        ServiceController<StreamingService> service = start(mirroring, tv);
        assertEquals("STOP", mirroring.btn_action.getText().toString());

        // a frame on the virtual display: the ImageReader calls its listener, the service
        Screen.frame = screenFrame(Color.RED);
        // The listener call is made by hand on the service's own reader, and the Screen shadow
        // makes that reader acquire the red frame set just above.
        service.get().onImageAvailable(ReflectionHelpers.getField(service.get(), "mImageReader"));
        // The TV fetches the stream on its own thread, so the checks below wait until it has read
        // some bytes.
        StandInTvRule.until(() -> tv.fetchedBytes() > 0);
        // The TV is handed the device's address, but it fetches over loopback.
        assertEquals("http://" + mirroring.myIp + ":8084/stream.mjpeg", tv.currentUri());
        assertEquals("http://127.0.0.1:8084/stream.mjpeg", tv.fetchedUrl());
        assertTrue(tv.fetchedMimeType().startsWith("multipart/x-mixed-replace"));
        // This second client reads the same stream as the TV.
        InputStream stream = get("stream.mjpeg").getInputStream();
        Bitmap frame = frame(stream);
        // The frame's 64x48 pixels are 3072, whatever the padding; comparing the product also
        // accepts a 48x64 frame.
        assertEquals(64 * 48, frame.getWidth() * frame.getHeight());
        assertColor(Color.RED, frame);
        String page = new String(get("viewStream").getInputStream().readAllBytes());
        assertTrue(page, page.contains("<img src=\"stream.mjpeg\""));

        // Robolectric only records the stop request, so the test checks it and then destroys the
        // service itself.
        mirroring.btn_action.performClick();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(StreamingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals("START", mirroring.btn_action.getText().toString());
        assertFalse(StreamingManager.getInstance(app).isScreenStreaming());
        StandInTvRule.until(tv::fetchDone);
        // The stream must have ended, so line() hits end of stream and throws IOException.
        try {
            frame(stream);
            fail("stream still open");
        } catch (IOException expected) {
        }
        // With the server stopped, opening the connection must be refused.
        try {
            get("viewStream").getResponseCode();
            fail("server still up");
        } catch (ConnectException expected) {
        }
    }

    /**
     * A frame that comes before the stream server is closed all the same; a rotation gives a new
     * display in place of the old; a screen opened again while casting stops it; the service lets
     * go of its capture thread when it ends.
     */
    @Test
    public void rotationReplacesTheDisplayAndAReopenedScreenStopsTheCast() throws Exception {
        // This service is created without being started, so it has no stream server when the frame
        // arrives, and the frame must still be closed.
        StreamingService early = Robolectric.buildService(StreamingService.class).create().get();
        Screen.frame = screenFrame(Color.RED);
        closed = 0;
        // A fresh reader works as well, because the Screen shadow returns the static frame to any
        // reader.
        early.onImageAvailable(ImageReader.newInstance(64, 48, PixelFormat.RGBA_8888, 2));
        assertEquals(1, closed);
        // The early service was never driven by a controller, so onDestroy is called directly.
        early.onDestroy();

        StandInTv tv = tvs.tv("Living Room TV", false, 0);
        ScreenMirroringActivity mirroring = castToTv();
        ServiceController<StreamingService> service = start(mirroring, tv);
        // The current display is kept so that its replacement can be detected and its release
        // checked.
        VirtualDisplay display = ReflectionHelpers.getField(service.get(), "mVirtualDisplay");
        OrientationEventListener rotation = ReflectionHelpers.getField(service.get(), "listener");
        rotation.onOrientationChanged(90);
        // The service swaps mVirtualDisplay after the rotation, so the test polls for a different
        // object.
        StandInTvRule.until(() -> ReflectionHelpers.getField(service.get(), "mVirtualDisplay") != display);
        DisplayManager displays = (DisplayManager) mirroring.getSystemService(Context.DISPLAY_SERVICE);
        // The old display is released: the DisplayManager no longer knows its id.
        assertNull(displays.getDisplay(display.getDisplay().getDisplayId()));

        ScreenMirroringActivity reopened = Robolectric.buildActivity(ScreenMirroringActivity.class).setup().get();
        // A newly opened screen learns that casting is on and shows STOP.
        StandInTvRule.until(() -> "STOP".equals(reopened.btn_action.getText().toString()));
        Application app = RuntimeEnvironment.getApplication();
        // Started activities are cleared so that the assertNull below covers only the click that
        // follows.
        shadowOf(app).clearNextStartedActivities();
        reopened.btn_action.performClick();
        assertEquals(StreamingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // STOP on the reopened screen stops the service and starts no capture request.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The capture thread is read before destroy so its end can be checked afterwards.
        HandlerThread capture = ReflectionHelpers.getField(service.get(), "imageThread");
        service.destroy();
        // Waits at most 5000 ms for the thread to end.
        capture.join(5000);
        assertFalse(capture.isAlive());
    }

    /** START with no TV opens the picker; a Samsung TV picked there opens the page over its socket, which STOP closes. */
    @Test
    public void samsungTvPickedOnStartOpensTheStreamPageAndStopClosesItsSocket() throws Exception {
        StandInTv tv = tvs.tv("Lounge TV", true, 0);
        // Points "samsung.ws.port" at this TV's port, so that the app's Samsung connection reaches
        // the rule's TV.
        System.setProperty("samsung.ws.port", String.valueOf(tv.samsungPort()));
        ScreenMirroringActivity mirroring = open(AppLauncher.launch());
        mirroring.segmentedControl.getChildAt(0).performClick();
        // The latest dialog before START is the home screen's picker; START must open a new one.
        Dialog homePicker = ShadowDialog.getLatestDialog();
        mirroring.btn_action.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker != homePicker && picker instanceof AlertDevicePicker && picker.isShowing());
        pick(picker);

        ServiceController<StreamingService> service = start(mirroring, tv);
        // String.valueOf turns a null MIME type, before any fetch, into "null", so startsWith does
        // not throw.
        StandInTvRule.until(() -> String.valueOf(tv.fetchedMimeType()).startsWith("text/html"));
        // The Samsung path opens exactly one URL, the viewStream page, not the raw stream.
        assertEquals(List.of("http://" + mirroring.myIp + ":8084/viewStream"), tv.openedUrls());
        mirroring.btn_action.performClick();
        // STOP must close the Samsung socket, and the TV records that as an event line.
        StandInTvRule.until(() -> tv.events().stream().anyMatch(line -> line.startsWith("Samsung remote closed")));
        service.destroy();
    }

    @Test
    public void segmentsShowBrowserAddressAndCastSettingsWithHowToUse() throws Exception {
        // No TV is connected here, since the picker on the home screen is left unused.
        ScreenMirroringActivity mirroring = open(AppLauncher.launch());
        assertTrue(mirroring.btn_how_to_use.isShown());
        mirroring.btn_how_to_use.performClick();
        HowToUseAlertDialog howTo = (HowToUseAlertDialog) ShadowDialog.getLatestDialog();
        // The guide shows these four images in order; each next click advances, and the click
        // after the last one dismisses the dialog.
        int[] images = {R.drawable.first1, R.drawable.second22, R.drawable.wireless, R.drawable.third33};
        for (int image : images) {
            ImageView shown = howTo.findViewById(R.id.how_to_use_image);
            assertEquals(image, shadowOf(shown.getDrawable()).getCreatedFromResId());
            howTo.findViewById(R.id.how_to_use_next).performClick();
        }
        assertFalse(howTo.isShowing());

        mirroring.btn_action.performClick();
        // With no TV connected, START opens the system cast settings.
        assertEquals(Settings.ACTION_CAST_SETTINGS, shadowOf(mirroring).getNextStartedActivity().getAction());
        // With checkActivities on, an intent that no activity resolves makes startActivity fail,
        // so the second START must take the app's error path and show its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        mirroring.btn_action.performClick();
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast());

        // Segment 1 shows the browser address to open instead, and hides the how-to button.
        mirroring.segmentedControl.getChildAt(1).performClick();
        assertTrue(mirroring.tv_text.getText().toString().contains("http://" + mirroring.myIp + ":8084/viewStream"));
        assertFalse(mirroring.btn_how_to_use.isShown());
    }

    @Test
    public void serverAnswers404AndFeedsEveryClientWhenOneGoesAway() throws Exception {
        // A bare server with only the stream handler, so viewStream must answer 404.
        HttpServer server = new HttpServer(8084);
        MotionJpegStreamer streamer = new MotionJpegStreamer();
        server.addHandler("stream.mjpeg", streamer);
        try {
            assertEquals(404, get("viewStream").getResponseCode());
            // HttpURLConnection connects only at getContentType, after the send, yet each of the
            // three clients must still get the red frame.
            HttpURLConnection[] clients = {get("stream.mjpeg"), get("stream.mjpeg"), get("stream.mjpeg")};
            streamer.send(bitmap(Color.RED));
            for (HttpURLConnection client : clients) {
                assertTrue(client.getContentType().startsWith("multipart/x-mixed-replace"));
                assertColor(Color.RED, frame(client.getInputStream()));
            }
            // Drops one client; the other two must keep receiving frames.
            clients[0].disconnect();
            streamer.send(bitmap(Color.GREEN));
            streamer.send(bitmap(Color.BLUE));
            for (int i = 1; i < 3; i++) {
                // Reads frames until the centre turns blue, skipping a green one; a stalled stream
                // ends the loop with the 5000 ms read timeout.
                while (Color.blue(center(frame(clients[i].getInputStream()))) < 200) {
                }
            }
        } finally {
            // Stopping in finally frees port 8084 for the other tests.
            server.stop();
        }
    }

    /** Picks the one TV the picker finds and waits until it is connected. */
    private static void pick(Dialog picker) throws Exception {
        // Waits until exactly one device is listed, clicks position 0, then waits for
        // StreamingManager to report the connection.
        ListView list = picker.findViewById(R.id.listDevices);
        StandInTvRule.until(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        StandInTvRule.until(() -> StreamingManager.getInstance(picker.getContext()).isDeviceConnected());
    }

    /** The home screen's picker connects the TV, then screen mirroring set to cast to it (segment 0). */
    private static ScreenMirroringActivity castToTv() throws Exception {
        Activity home = AppLauncher.launch();
        // The home screen shows its device picker on launch, so the latest dialog is that picker.
        pick(ShadowDialog.getLatestDialog());
        ScreenMirroringActivity mirroring = open(home);
        mirroring.segmentedControl.getChildAt(0).performClick();
        return mirroring;
    }

    /** The no-ads toggle, then the home screen's screen mirroring button. */
    private static ScreenMirroringActivity open(Activity home) throws Exception {
        // runFor lets the home screen's delayed work run before each click.
        AppLauncher.runFor(Duration.ofSeconds(2));
        home.findViewById(R.id.btn_no_ad).performClick();
        AppLauncher.runFor(Duration.ofSeconds(2));
        home.findViewById(R.id.widiBtn).performClick();
        // The activity is built from the intent the home screen started, as the system would
        // deliver it.
        return Robolectric.buildActivity(ScreenMirroringActivity.class, AppLauncher.started(home, ScreenMirroringActivity.class)).setup().get();
    }

    /**
     * START with a TV: the capture request is granted as the system would (a projection) and the
     * service is started with the intent the activity gave. Robolectric leaves the service's start to
     * the test, so the TV (its actions hold its lock) answers only once the service is up.
     */
    private static ServiceController<StreamingService> start(ScreenMirroringActivity mirroring, StandInTv tv) {
        // Holding the TV's lock holds back its actions until the service has been created and
        // started below.
        synchronized (tv) {
            mirroring.btn_action.performClick();
            // START asks for screen capture through startActivityForResult, and this is that
            // request.
            Intent request = shadowOf(mirroring).getNextStartedActivityForResult().intent;
            // The grant is a Binder carrying a null proxy of IMediaProjection, put under the
            // projection extra key.
            Binder projection = new Binder();
            projection.attachInterface(ReflectionHelpers.createNullProxy(android.media.projection.IMediaProjection.class),
                    "android.media.projection.IMediaProjection");
            Bundle grant = new Bundle();
            grant.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
            shadowOf(mirroring).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(grant));
            // The service is built from the intent the activity started, with flags 0 and start id
            // 1.
            return Robolectric.buildService(StreamingService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        }
    }

    private static Bitmap bitmap(int color) {
        // A 72x48 bitmap matches the padded row width of screenFrame and also serves as a whole
        // frame for streamer.send.
        Bitmap bitmap = Bitmap.createBitmap(72, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A 64x48 RGBA_8888 frame whose rows are padded to 72 pixels, as screen frames come. */
    private static Image screenFrame(int color) {
        // 72 * 48 * 4 = 13824 bytes, in 288-byte rows of which the first 256 bytes, 64 pixels, are
        // the picture.
        ByteBuffer pixels = ByteBuffer.allocate(72 * 48 * 4);
        bitmap(color).copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer leaves the position at the end, so a rewind is needed before the
        // buffer is read.
        pixels.rewind();
        Image.Plane plane = new Image.Plane() {
            public int getRowStride() { return 72 * 4; }
            public int getPixelStride() { return 4; }
            public ByteBuffer getBuffer() { return pixels; }
        };
        return new Image() {
            public int getFormat() { return PixelFormat.RGBA_8888; }
            public int getWidth() { return 64; }
            public int getHeight() { return 48; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return new Plane[]{plane}; }
            public void close() { closed++; }
        };
    }

    private static HttpURLConnection get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8084/" + path).openConnection();
        // A 5000 ms read timeout makes a stalled stream fail instead of hanging the test.
        connection.setReadTimeout(5000);
        return connection;
    }

    /** The next JPEG part of a multipart/x-mixed-replace body. */
    private static Bitmap frame(InputStream in) throws IOException {
        int length = -1;
        // Reads header lines up to the first blank line that follows a Content-Length, so blank
        // lines around the boundary are skipped while length is still -1.
        for (String line; !(line = line(in)).isEmpty() || length < 0; ) {
            if (line.startsWith("Content-Length:")) {
                // "Content-Length: 1234" gives " 1234" after its 15-character prefix, and 1234
                // after trim.
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        // Exactly length bytes are read, and they are decoded as the JPEG.
        return BitmapFactory.decodeByteArray(in.readNBytes(length), 0, length);
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads up to '\n', and trim drops the '\r'; end of stream throws, which the tests use to
        // tell that a stream was closed.
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("end of stream");
            }
            line.write(c);
        }
        return line.toString().trim();
    }

    private static int center(Bitmap bitmap) {
        // For a 64x48 frame this is the pixel at (32, 24).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColor(int color, Bitmap bitmap) {
        int pixel = center(bitmap);
        // Each channel may differ by less than 40, since JPEG is lossy; the message shows the
        // pixel in hex.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.green(pixel) - Color.green(color)) < 40 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40);
    }
}
