/*
 * Tests BrowserActivity's URL helpers on an instance made with new rather than launched: YouTube
 * id extraction, numeric Vimeo id extraction, and dropping links whose URL repeats.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {
    private final BrowserActivity browser = new BrowserActivity();

    @Test
    public void youtubeIdPattern() {
        // An eleven-character id, embedded in each YouTube URL form below.
        String id = "dQw4w9WgXcQ";
        assertEquals(id, browser.getYoutubeId("https://www.youtube.com/watch?v=" + id));
        assertEquals(id, browser.getYoutubeId("https://m.youtube.com/watch?feature=share&v=" + id + "&t=5"));
        assertEquals(id, browser.getYoutubeId("https://youtu.be/" + id + "?t=5"));
        assertEquals(id, browser.getYoutubeId("https://www.youtube.com/embed/" + id));
        assertNull(browser.getYoutubeId("https://www.youtube.com/feed/subscriptions"));
        // The same id followed by one more character gives null.
        assertNull(browser.getYoutubeId("https://www.youtube.com/watch?v=" + id + "x"));
        // The same watch path on another host also gives null.
        assertNull(browser.getYoutubeId("https://example.com/watch?v=" + id));
    }

    @Test
    public void vimeoIdPattern() {
        assertEquals("76979871", browser.getVimeoId("https://vimeo.com/76979871"));
        assertEquals("76979871", browser.getVimeoId("https://player.vimeo.com/video/76979871?h=1"));
        assertEquals("76979871", browser.getVimeoId("https://vimeo.com/channels/staffpicks/76979871"));
        assertEquals("76979871", browser.getVimeoId("https://vimeo.com/groups/shortfilms/videos/76979871/"));
        assertEquals("76979871", browser.getVimeoId("https://vimeo.com/album/2/video/76979871"));
        assertNull(browser.getVimeoId("https://vimeo.com/watch"));
        // Letters right after the digits give null; in the passing cases the digits are followed
        // by a slash, a query or the end.
        assertNull(browser.getVimeoId("https://vimeo.com/76979871abc"));
    }

    @Test
    public void removeDuplicatesKeepsFirstOfEachUrlInOrder() {
        ArrayList<Object> links = new ArrayList<>(Arrays.asList(link("A", "a"), link("B", "b"),
                link("A again", "a"), link("C", "c"), link("B again", "b")));
        StringBuilder kept = new StringBuilder();
        for (Object link : BrowserActivity.removeDuplicates(links))
            kept.append(((LinksAdapter.BrowserLink) link).getTitle()).append(';');
        // From links with URLs a, b, a, c, b, the first link for each URL survives in its original
        // order, so the titles read A;B;C;.
        assertEquals("A;B;C;", kept.toString());
    }

    /**
     * The URL is a fixed prefix plus the key, so equal keys mean equal URLs.
     */
    private static LinksAdapter.BrowserLink link(String title, String url) {
        return new LinksAdapter.BrowserLink(0, title, "https://example.com/" + url, true);
    }
}
