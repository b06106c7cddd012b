/*
 * Checks the casting path from the phone. The home screen's StreamingWebServer must serve
 * registered files by path, with MIME types and byte ranges. A video chosen in VideoPickActivity
 * is announced by a STREAM_NEW_CONTENT broadcast. Home then either opens an AlertDevicePicker when
 * no TV is connected, or has the connected TV fetch the file and starts PlaybackControlsActivity.
 * Helpers write the same 16-byte VIDEO payload into the cache directory and open HTTP connections
 * with an optional Range header, and LocalFileStreamingServer is checked on its own through its
 * init, start and stop sequence.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.smartviewmirroring._Utils.AlertDevicePicker;
import com.pelnenix.smartviewmirroring._Utils.LocalFileStreamingServer;
import com.pelnenix.smartviewmirroring._Utils.StreamingWebServer;
import com.vincent.filepicker.activity.VideoPickActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class CastFromPhoneTest {
    @Rule
    public final StandInTvRule tvs = new StandInTvRule();
    /**
     * Sixteen ASCII bytes; the range checks below depend on this length, e.g. bytes=10- must
     * answer 10-15/16.
     */
    private static final byte[] VIDEO = "0123456789abcdef".getBytes();

    /**
     * Writes VIDEO under the given name in the app's cache directory, replacing any earlier file
     * of that name, and returns it so its path can be registered with a server or put in a
     * broadcast.
     */
    private static File file(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), VIDEO);
        return file;
    }

    /**
     * Only configures the connection; nothing is sent until the caller asks for the response code,
     * a header or the body. The 5 s timeouts stop a server that never answers from hanging the
     * test, and a null range sends a plain request.
     */
    private static HttpURLConnection get(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    /**
     * Reads the whole response body, and try-with-resources closes the stream even if reading
     * fails. HttpURLConnection throws here on an error status, so this is only used on successful
     * responses.
     */
    private static byte[] body(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void homeServerServesAddedFilesWithTypeAndRangesAndAnswersUnknownPaths404() throws Exception {
        // Launching the app starts MainActivity, whose static webServer is the server under test.
        AppLauncher.launch();
        StreamingWebServer server = MainActivity.webServer;
        assertTrue(server.isAlive());
        File video = file("clip one.mp4");
        // The name contains a space and is requested below percent-encoded, so the server must
        // decode the path before its lookup.
        server.addFileForPath("clip one.mp4", video.getPath());
        server.addFileForPath("photo.jpg", file("photo.jpg").getPath());
        // Loopback address plus the server's own port; the trailing slash makes each registered
        // name a top-level path.
        String base = "http://127.0.0.1:" + server.myPort + "/";

        HttpURLConnection whole = get(base + "clip%20one.mp4", null);
        assertEquals(200, whole.getResponseCode());
        // The type follows the extension: .mp4 gives video/mp4 and .jpg image/jpeg.
        assertEquals("video/mp4", whole.getContentType());
        assertArrayEquals(VIDEO, body(whole));
        assertEquals("image/jpeg", get(base + "photo.jpg", null).getContentType());

        // An open-ended range from byte 10 of 16 must answer 206 with the last six bytes, 10
        // through 15, and a Content-Range naming the total of 16.
        HttpURLConnection part = get(base + "clip%20one.mp4", "bytes=10-");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 10-15/16", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(VIDEO, 10, 16), body(part));
        // A closed range includes both ends: bytes=2-4 covers three bytes.
        assertEquals("bytes 2-4/16", get(base + "clip%20one.mp4", "bytes=2-4").getHeaderField("Content-Range"));

        // A name that was never registered gets 404, not an error or an empty 200.
        assertEquals(404, get(base + "other.mp4", null).getResponseCode());
        // The extension is matched without regard to case, so MP3 still gives audio/mpeg. For a
        // URL, the dot in the earlier a.b segment must not change the result.
        assertEquals("audio/mpeg", StreamingWebServer.getMimeType("/sdcard/Music/song.MP3"));
        assertEquals("image/png", StreamingWebServer.getMimeType("http://10.0.0.2:8080/a.b/pic.png"));
    }

    /** Puts a video in the media store, then picks it from the home screen's video button. */
    private static File pickVideo(MainActivity home) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The picker reads the media store, so the permission and FakeMediaProvider must be in
        // place before anything queries it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "holiday.mp4");
        // Inserting a row and writing through its URI gives a real file holding VIDEO. Its DATA
        // column is read back so the test knows the path the picker will report.
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(VIDEO);
        }
        File video;
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            video = new File(cursor.getString(0));
        }

        AppLauncher.runFor(Duration.ofMillis(1100));
        home.findViewById(R.id.video_cast_btn).performClick();
        // The click only records a started intent. The picker is built from the intent
        // AppLauncher.started returns for home, so it receives whatever extras home put in it.
        VideoPickActivity picker = Robolectric.buildActivity(VideoPickActivity.class, AppLauncher.started(home, VideoPickActivity.class)).setup().get();
        AppLauncher.runFor(Duration.ofMillis(100));

        RecyclerView videos = picker.findViewById(R.id.rv_video_pick);
        // The media store holds only the one video inserted above, so the list must show exactly
        // one row.
        assertEquals(1, videos.getAdapter().getItemCount());
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row shows the progress overlay; the connected-TV test checks that it is
        // hidden again once the controls open.
        assertEquals(View.VISIBLE, VideoPickActivity.progressBarHolder.getVisibility());
        return video;
    }

    @Test
    public void videoPickedFromHomeReachesHomeWhichOpensDevicePickerWithoutTv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = (MainActivity) AppLauncher.launch();
        Dialog firstPicker = ShadowDialog.getLatestDialog();
        File video = pickVideo(home);
        // The pick ends in a broadcast to this package carrying the file's type, path and name.
        // get(0) relies on it being the first broadcast the app sent in this test.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("STREAM_NEW_CONTENT", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals("video", sent.getStringExtra("fileType"));
        assertEquals(video.getPath(), sent.getStringExtra("fileURL"));
        assertEquals(video.getName(), sent.getStringExtra("fileName"));

        // With no TV connected, home answers the broadcast with a new device picker, distinct from
        // the one shown at launch that firstPicker holds.
        AppLauncher.runFor(Duration.ofMillis(100));
        assertNotSame(firstPicker, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDevicePicker);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void videoPickedFromHomeIsFetchedWholeByTheTvAndOpensTheControls() throws Exception {
        StandInTv tv = tvs.tv("Living Room TV", false, 0);
        // connectFromHome picks the named TV from the home screen's device list, so a TV is
        // connected before anything is cast.
        MainActivity home = tvs.connectFromHome("Living Room TV");
        File video = pickVideo(home);
        // Waits for both the finished fetch and a launch session; only then are the fetched size
        // and type final.
        StandInTvRule.until(() -> tv.fetchDone() && BrowserActivity.launchSession != null);
        // The fetched size equals VIDEO's 16 bytes, the whole file.
        assertEquals(VIDEO.length, tv.fetchedBytes());
        assertEquals("video/mp4", tv.fetchedMimeType());
        PlaybackControlsActivity controls = Robolectric.buildActivity(PlaybackControlsActivity.class,
                AppLauncher.started(home, PlaybackControlsActivity.class)).setup().get();
        assertEquals(video.getName(), PlaybackControlsActivity.videoTitleBar.getText().toString());
        // The overlay shown by the pick is hidden once playback has been launched.
        assertEquals(View.GONE, VideoPickActivity.progressBarHolder.getVisibility());
    }

    @Test
    public void imageAndAudioBroadcastsMakeTheTvFetchThemWithTheirTypes() throws Exception {
        StandInTv tv = tvs.tv("Living Room TV", false, 0);
        MainActivity home = tvs.connectFromHome("Living Room TV");
        // Each row gives the broadcast's fileType, the file name, and the MIME type the TV must
        // receive for it.
        for (String[] cast : new String[][]{{"image", "photo.jpg", "image/jpeg"}, {"audio", "song.mp3", "audio/mpeg"}}) {
            // The broadcast is built here without a picker, so only home's handling of image and
            // audio content is exercised.
            home.sendBroadcast(new Intent("STREAM_NEW_CONTENT").setPackage(home.getPackageName())
                    .putExtra("fileType", cast[0]).putExtra("fileURL", file(cast[1]).getPath()).putExtra("fileName", cast[1]));
            // Matching the URL's ending as well as fetchDone stops the second pass from succeeding
            // on the first file's finished fetch.
            StandInTvRule.until(() -> tv.fetchDone() && tv.fetchedUrl().endsWith("/" + cast[1]));
            assertEquals(VIDEO.length, tv.fetchedBytes());
            assertEquals(cast[2], tv.fetchedMimeType());
        }
    }

    @Test
    public void localFileServerServesItsFileAtItsUrl() throws Exception {
        // Runs without the app: the server is built on its file and given the loopback address by
        // init before start, and getFileUrl names where the file is served.
        LocalFileStreamingServer server = new LocalFileStreamingServer(file("compressed.mp4"));
        server.init("127.0.0.1");
        server.start();
        assertTrue(server.isRunning());
        assertArrayEquals(VIDEO, body(get(server.getFileUrl(), null)));
        // After stop, isRunning must report false.
        server.stop();
        assertFalse(server.isRunning());
    }
}
