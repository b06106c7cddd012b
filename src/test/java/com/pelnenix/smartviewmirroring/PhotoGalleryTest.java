/*
 * Checks photo casting through the Matisse gallery. The home photo button opens MatisseActivity
 * over the media store, and opening a thumbnail starts AlbumPreviewActivity. With no TV connected
 * the preview shows an AlertDevicePicker; with one, the TV fetches the shown image and then each
 * image paged to. Before each test two real images are written through FakeMediaProvider:
 * first.jpg with date taken 2000 and second.png with 1000. A third test drives Matisse's selection
 * builder directly, and the last one covers GifSizeFilter's size and byte limits.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnenix.smartviewmirroring._Utils.AlertDevicePicker;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.ui.AlbumPreviewActivity;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTest {
    @Rule
    public final StandInTvRule tvs = new StandInTvRule();
    /**
     * Paths of the two images written before each test; the grid shows first at position 0 and
     * second at position 1.
     */
    private String first, second;

    @Before
    public void twoImagesInTheMediaStore() throws Exception {
        // The provider and the permission must be in place before addImage writes through the
        // resolver and the gallery queries it.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        first = addImage("first.jpg", "jpeg", 640, 480, 2000);
        second = addImage("second.png", "png", 480, 640, 1000);
    }

    /** Writes a real image through the media store; returns its file path. */
    private static String addImage(String name, String format, int width, int height, long taken) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // A blank image of the given size in the given ImageIO format, so readers and size
            // checks see real dimensions and a real byte length.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        }
        // The DATA column gives the file path the provider chose, which the tests compare with
        // fetched URLs, page lists and selection results.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Builds the activity from the intent from just started and makes it visible so its views
        // lay out and the grid has children, then runs pending work for 100 ms.
        T activity = Robolectric.buildActivity(type, AppLauncher.started(from, type)).setup().visible().get();
        AppLauncher.runFor(Duration.ofMillis(100));
        return activity;
    }

    private static RecyclerView grid(Activity gallery) {
        return gallery.findViewById(R.id.recyclerview);
    }

    @Test
    public void photoButtonOpensGalleryAndPreviewAsksForTvWhenNoneIsConnected() throws Exception {
        Activity home = AppLauncher.launch();
        AppLauncher.runFor(Duration.ofMillis(1000));
        home.findViewById(R.id.photo_cast_btn).performClick();
        MatisseActivity gallery = open(home, MatisseActivity.class);
        assertEquals(2, grid(gallery).getChildCount());
        // The dialog shown at launch; the preview must show a different one.
        Dialog homePicker = ShadowDialog.getLatestDialog();

        grid(gallery).getChildAt(0).findViewById(R.id.media_thumbnail).performClick();
        open(gallery, AlbumPreviewActivity.class);
        assertNotSame(homePicker, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDevicePicker);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With no TV, the preview does not leave its progress overlay showing.
        assertEquals(View.GONE, AlbumPreviewActivity.progressBarHolder.getVisibility());
    }

    @Test
    public void previewShowsTheOpenedImageAndThenTheNextOnTheTv() throws Exception {
        StandInTv tv = tvs.tv("Living Room TV", false, 0);
        Activity home = AppLauncher.launch();
        // The device list home shows at launch; the TV is picked from it once discovery adds it,
        // and then the test waits for the connection.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listDevices);
        StandInTvRule.until(() -> list.getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        StandInTvRule.until(() -> StreamingManager.getInstance(home).isDeviceConnected());
        AppLauncher.runFor(Duration.ofMillis(1000));
        home.findViewById(R.id.photo_cast_btn).performClick();
        MatisseActivity gallery = open(home, MatisseActivity.class);
        assertEquals(2, grid(gallery).getChildCount());

        grid(gallery).getChildAt(0).findViewById(R.id.media_thumbnail).performClick();
        AlbumPreviewActivity preview = open(gallery, AlbumPreviewActivity.class);
        // String.valueOf turns a null URL, before any fetch, into the text "null" instead of
        // throwing, and the ending checks that the TV asked for this file by name.
        StandInTvRule.until(() -> tv.fetchDone() && String.valueOf(tv.fetchedUrl()).endsWith("/" + new File(first).getName()));
        assertEquals("image/jpeg", tv.fetchedMimeType());
        // The fetched byte count equals the file on disk, so the whole image was fetched.
        assertEquals(new File(first).length(), tv.fetchedBytes());
        // The overlay hides once the image is on the TV.
        StandInTvRule.until(() -> AlbumPreviewActivity.progressBarHolder.getVisibility() == View.GONE);

        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(1);
        // Paging to item 1 alone is enough for the TV to fetch the second image, with its own
        // type.
        StandInTvRule.until(() -> tv.fetchDone() && String.valueOf(tv.fetchedUrl()).endsWith("/" + new File(second).getName()));
        assertEquals("image/png", tv.fetchedMimeType());
        assertEquals(new File(second).length(), tv.fetchedBytes());
    }

    @Test
    public void selectionSettingsReachGridAndPreview() throws Exception {
        addImage("small.gif", "gif", 100, 100, 3000);
        // A bare Activity hosts the gallery so its settings come only from the builder below, not
        // from the home screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> selected = new ArrayList<>();
        List<File> pages = new ArrayList<>();
        int[] backs = {0};
        // Images only, at most one selection, GifSizeFilter rejecting GIFs under 320 by 320 or
        // over 5242880 bytes, cells half the screen wide, and listeners that record selections,
        // pages and back presses; 7 is the request code.
        Matisse.from(host).choose(MimeType.ofImage(), false)
                .maxSelectable(1)
                .addFilter(new GifSizeFilter(320, 320, 5242880))
                .gridExpectedSize(host.getResources().getDisplayMetrics().widthPixels / 2)
                .setOnSelectedListener((uris, paths) -> selected.addAll(paths))
                .setOnClickedListener(() -> true)
                .setOnPageSelectedListener(pages::add)
                .setOnBackPressedListener(() -> backs[0]++)
                .forResult(7);
        MatisseActivity gallery = open(host, MatisseActivity.class);
        // Cells half the screen wide give two columns.
        assertEquals(2, ((GridLayoutManager) grid(gallery).getLayoutManager()).getSpanCount());
        // small.gif, at 100 by 100, is filtered out, leaving the two images from setup.
        assertEquals(2, grid(gallery).getAdapter().getItemCount());

        grid(gallery).getChildAt(0).findViewById(R.id.check_view).performClick();
        CheckBox secondCheck = grid(gallery).getChildAt(1).findViewById(R.id.check_view);
        secondCheck.performClick();
        // maxSelectable(1) refuses the second check with a toast and leaves the first selection in
        // place.
        assertFalse(secondCheck.isChecked());
        assertEquals("You can only select up to 1 images", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(first), selected);

        grid(gallery).getChildAt(1).findViewById(R.id.media_thumbnail).performClick();
        AlbumPreviewActivity preview = open(gallery, AlbumPreviewActivity.class);
        // The overlay shows here, unlike when the preview is opened from the home screen's photo
        // button.
        assertEquals(View.VISIBLE, AlbumPreviewActivity.progressBarHolder.getVisibility());
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(0);
        // The page listener got the opened image second first, then first after paging to item 0.
        assertEquals(List.of(new File(second), new File(first)), pages);
        preview.onBackPressed();
        // The custom back listener ran once for the one back press.
        assertEquals(1, backs[0]);

        // Apply returns RESULT_OK carrying only the one checked path.
        gallery.findViewById(R.id.button_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(List.of(first), Matisse.obtainPathResult(shadowOf(gallery).getResultIntent()));
    }

    @Test
    public void gifSizeFilterRejectsSmallAndHeavyGifsOnly() throws Exception {
        // GIFs must be at least 320 by 320 and at most 5242880 bytes.
        GifSizeFilter filter = new GifSizeFilter(320, 320, 5242880);
        // Exactly 320 by 320 is accepted, so the size bounds are inclusive.
        assertTrue(filter.accepts(new Item(0, "image/gif", addImage("a.gif", "gif", 320, 320, 0))));
        // One pixel short on either side rejects, whichever side it is.
        assertFalse(filter.accepts(new Item(0, "image/gif", addImage("b.gif", "gif", 319, 400, 0))));
        assertFalse(filter.accepts(new Item(0, "image/gif", addImage("c.gif", "gif", 400, 319, 0))));
        // Other types pass whatever their size.
        assertTrue(filter.accepts(new Item(0, "image/png", addImage("d.png", "png", 10, 10, 0))));
        String gif = addImage("e.gif", "gif", 400, 400, 0);
        long bytes = new File(gif).length();
        // A byte limit equal to the file's length accepts and one byte less rejects, so the byte
        // limit is inclusive too.
        assertTrue(new GifSizeFilter(320, 320, (int) bytes).accepts(new Item(0, "image/gif", gif)));
        assertFalse(new GifSizeFilter(320, 320, (int) bytes - 1).accepts(new Item(0, "image/gif", gif)));
    }
}
