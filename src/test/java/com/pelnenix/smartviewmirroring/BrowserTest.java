/*
 * Robolectric end-to-end tests of the in-app browser, reached from the launcher's home screen.
 * Page loads are replayed by hand through visit and pageLoads. A loopback HTTP server from youtube
 * answers watch pages and the 22.mp4 stream, and the TV from the tvs rule receives casts.
 * Extraction runs on real threads, so await polls while idling the main looper.
 */
package com.pelnenix.smartviewmirroring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.pelnenix.smartviewmirroring._Utils.AlertDevicePicker;
import com.pelnenix.smartviewmirroring._Utils.StreamingManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.tv.StandInTv;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    @Rule
    public final StandInTvRule tvs = new StandInTvRule();
    /**
     * Servers started through castFromBrowser are collected here and stopped after each test; the
     * first test stops its own server in a finally block.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    private StandInTv tv;

    @After
    public void tearDown() throws Exception {
        servers.forEach(server -> server.stop(0));
    }

    /** Home screen -> (no-ads toggle) -> browser button: the browser it starts. */
    static BrowserActivity openBrowser(boolean premium) throws Exception {
        MainActivity home = (MainActivity) AppLauncher.launch();
        AppLauncher.runFor(Duration.ofMillis(1100));
        if (premium) {
            home.findViewById(R.id.btn_no_ad).performClick();
            AppLauncher.runFor(Duration.ofMillis(1100));
        }
        home.findViewById(R.id.iv_b).performClick();
        // Robolectric records a started activity instead of launching it, so the browser is built
        // from the recorded intent once its target is checked.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        pageLoads();
        return activity;
    }

    /** What the WebView does for the URL the app last loaded (Robolectric's WebView loads nothing). */
    static void pageLoads() {
        WebView view = BrowserActivity.webView;
        String url = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, url, null);
        // The entry is pushed before doUpdateVisitedHistory, so the history already holds the URL
        // when that callback runs.
        shadowOf(view).pushEntryToHistory(url);
        client.doUpdateVisitedHistory(view, url, false);
        client.onPageFinished(view, url);
        AppLauncher.runFor(Duration.ofMillis(100));
    }

    /** A link tapped on a page. */
    static void visit(String url) {
        // The app's client decides what to do with the URL. pageLoads then replays whatever URL
        // was loaded last, which stays the previous one if the client loaded nothing.
        shadowOf(BrowserActivity.webView).getWebViewClient().shouldOverrideUrlLoading(BrowserActivity.webView, url);
        pageLoads();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Uses a 10 s wall-clock deadline. Each round idles the main looper so posted results
        // land, then sleeps 10 ms so background threads can run. The final assert fails the test
        // if time ran out.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the cast button; the quality list it shows. */
    static ListView qualities(BrowserActivity browser) {
        browser.fab.performClick();
        AppLauncher.runFor(Duration.ofMillis(100));
        return ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    static String items(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(list.getAdapter().getItem(i)).append(';');
        return out.toString();
    }

    static String stream(int itag, int height) {
        // stream(22, 720) gives a format entry with the url site + "/22.mp4", an mp4 MIME type
        // with escaped codec quotes, and height 720. site must already be set by youtube().
        return "{\"itag\":" + itag + ",\"url\":\"" + site + "/" + itag + ".mp4\",\"mimeType\":\"video/mp4; codecs=\\\"avc1\\\"\",\"height\":" + height + "}";
    }

    static String site;

    /** A YouTube stand-in on loopback: watch pages (formats by the id's start) and the streams they name. */
    static HttpServer youtube() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below into site.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/watch", exchange -> {
            // The query is expected as "v=<id>", so dropping two characters leaves the id, for
            // example "both-18-22x".
            String id = exchange.getRequestURI().getQuery().substring(2);
            // An id starting "both" gives itags 18 and 22, "only" gives 18, and anything else
            // gives a single itag 22 with a signatureCipher and no url. Only /22.mp4 is served, as
            // 5000 zero bytes.
            String streams = id.startsWith("both") ? stream(18, 360) + "," + stream(22, 720)
                    : id.startsWith("only") ? stream(18, 360) : "{\"itag\":22,\"signatureCipher\":\"s=x\"}";
            send(exchange, ("<script>var ytInitialPlayerResponse = {\"streamingData\":{\"formats\":[" + streams
                    + "]},\"videoDetails\":{\"videoId\":\"" + id + "\",\"title\":\"Clip {1}\"}};var a = {};</script>").getBytes());
        });
        server.createContext("/22.mp4", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            send(exchange, new byte[5000]);
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
        // Publishes the server's base URL under the property the app's extraction reads.
        System.setProperty("youtubeExtractor.baseUrl", site);
        return server;
    }

    static void send(HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Test
    public void youtubePageEnablesCastAndListsQualities() throws Exception {
        HttpServer site = youtube();
        try {
            BrowserActivity browser = openBrowser(true);
            // Each test id is eleven characters long, like the real ids matched in
            // BrowserRulesTest.
            visit("https://m.youtube.com/watch?v=both-18-22x");
            await(browser.fab::isEnabled);
            ListView list = qualities(browser);
            // The formats are served as 18 then 22, but the qualities are listed highest first.
            assertEquals("720p - mp4;360p - mp4;", items(list));
            // no TV yet: choosing a quality opens the device picker
            list.performItemClick(null, 0, 0);
            assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDevicePicker);

            visit("https://youtu.be/only-18xxxx");
            await(browser.fab::isEnabled);
            assertEquals("360p - mp4;", items(qualities(browser)));

            visit("https://www.youtube.com/watch?v=ciphered-22");
            // The ciphered page's only format has no url, so no file is kept and the cast button
            // stays disabled.
            await(() -> BrowserActivity.ytFile == null);
            assertFalse(browser.fab.isEnabled());
        } finally {
            site.stop(0);
        }
    }

    /** With the TV picked from the browser's own picker, choosing 720p casts format 22 (the TV fetches it). */
    BrowserActivity castFromBrowser(boolean samsung) throws Exception {
        tv = tvs.tv(samsung ? "Samsung Den TV" : "Den TV", samsung, 0);
        // For the socket kind of TV, its port is published under samsung.ws.port before the
        // browser opens.
        if (samsung) System.setProperty("samsung.ws.port", String.valueOf(tv.samsungPort()));
        servers.add(youtube());
        BrowserActivity browser = openBrowser(true);
        visit("https://www.youtube.com/watch?v=both-18-22x");
        await(browser.fab::isEnabled);
        // No device is connected yet, so this pick opens the picker. After the TV connects, the
        // second pick casts entry 0, which is itag 22.
        qualities(browser).performItemClick(null, 0, 0);
        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.listDevices);
        await(() -> devices.getCount() == 1);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        await(() -> "Device Connected".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(samsung, StreamingManager.getInstance(browser).isDeviceSamsung());
        qualities(browser).performItemClick(null, 0, 0);
        await(tv::fetchDone);
        assertEquals(site + "/22.mp4", tv.fetchedUrl());
        assertEquals(5000, tv.fetchedBytes());
        return browser;
    }

    @Test
    public void castingAQualityPlaysItOnTheTvAndOpensTheControls() throws Exception {
        BrowserActivity browser = castFromBrowser(false);
        // The controls activity is started from the application context, so the recorded intent is
        // read from the application, not the browser.
        await(() -> tv.transportState().equals("PLAYING") && BrowserActivity.videoMeta != null);
        Intent controls = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlaybackControlsActivity.class.getName(), controls.getComponent().getClassName());
        Robolectric.buildActivity(PlaybackControlsActivity.class, controls).setup();
        assertEquals("Clip {1}", PlaybackControlsActivity.videoTitleBar.getText().toString());
        // The mini player shows the title, then the TV's name on the next line.
        assertTrue(AppLauncher.screen(browser).contains("Clip {1}\nDen TV")); // the mini player
    }

    /** A choice or an extraction that outlives its page is dropped: the browser stays usable and casts nothing stale. */
    @Test
    public void answersForAPageAlreadyLeftAreDropped() throws Exception {
        BrowserActivity browser = castFromBrowser(false);
        ListView stale = qualities(browser);
        visit("https://www.youtube.com/watch?v=ciphered-22");
        await(() -> BrowserActivity.ytFile == null);
        stale.performItemClick(null, 0, 0);
        // The list was opened on the earlier page and clicked after leaving it; the loading
        // overlay staying gone shows the click was ignored.
        assertEquals(View.GONE, browser.loadingBarHolder.getVisibility());

        String left = "https://www.youtube.com/watch?v=both-left-x";
        BrowserActivity.webView.loadUrl(left);
        shadowOf(BrowserActivity.webView).pushEntryToHistory(left);
        shadowOf(BrowserActivity.webView).getWebViewClient().doUpdateVisitedHistory(BrowserActivity.webView, left, false);
        visit("https://example.com/");
        // both-left-x would list both qualities, but it is left before onPageFinished. After 1.5 s
        // of idling, its extraction must not have enabled the cast button.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(browser.fab.isEnabled());
    }

    @Test
    public void samsungTvIsSentTheChosenStreamOverItsSocket() throws Exception {
        BrowserActivity browser = castFromBrowser(true);
        // The socket TV is sent exactly one URL, the 720p stream.
        assertEquals(List.of(site + "/22.mp4"), tv.openedUrls());
        assertEquals(View.GONE, browser.loadingBarHolder.getVisibility()); // the browser stays usable
    }

    @Test
    public void vimeoConfigGivesQualities() throws Exception {
        BrowserActivity browser = openBrowser(true);
        // The config request goes through the app's own Volley queue, answered from Volley's disk cache.
        DiskBasedCache cache = new DiskBasedCache(new File(browser.getCacheDir(), "volley"));
        cache.initialize();
        Cache.Entry config = new Cache.Entry();
        config.data = ("{\"request\":{\"files\":{\"progressive\":[{\"height\":360,\"url\":\"http://127.0.0.1/v%3Fa.mp4\"},"
                + "{\"height\":720,\"url\":\"http://127.0.0.1/w.mp4\"}]}},\"video\":{\"title\":\"Clip\"}}").getBytes();
        // Both TTLs are at the maximum, so the entry never expires and counts as fresh.
        config.ttl = config.softTtl = Long.MAX_VALUE;
        cache.put("https://player.vimeo.com/video/76979871/config", config);

        visit("https://vimeo.com/channels/staffpicks/76979871");
        await(browser.fab::isEnabled);
        // Unlike the YouTube list, the Vimeo qualities keep the config's order, 360 before 720.
        assertEquals("360p - mp4;720p - mp4;", items(qualities(browser)));
        // The "%3F" in the config URL comes back decoded as "?".
        assertEquals("http://127.0.0.1/v?a.mp4", BrowserActivity.webFiles.get(0).getUrl());
        // The Vimeo page leaves no YouTube file behind.
        assertNull(BrowserActivity.ytFile);
    }

    @Test
    public void withoutPremiumGoAndLinksOpenTheShopAndTheBarsWork() throws Exception {
        BrowserActivity browser = openBrowser(false);
        browser.urlEditText.setText("https://example.com/");
        browser.btnGo.performClick();
        // Without premium, both Go and a home-screen link start ShopActivity, and the web view
        // stays on about:blank.
        assertEquals(ShopActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        ((androidx.recyclerview.widget.RecyclerView) browser.findViewById(R.id.rv_links)).getChildAt(0).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
        assertEquals("about:blank", shadowOf(BrowserActivity.webView).getLastLoadedUrl());

        // bottom bar: home, back, next, reload
        visit("https://example.com/a");
        assertEquals(View.GONE, browser.homeFrame.getVisibility());
        browser.findViewById(R.id.lll_home).performClick();
        pageLoads();
        // Home shows the home frame again and adds a history entry after /a, which next later
        // returns to as about:blank.
        assertEquals(View.VISIBLE, browser.homeFrame.getVisibility());
        browser.findViewById(R.id.lll_back).performClick();
        assertEquals("https://example.com/a", BrowserActivity.webView.getUrl());
        browser.findViewById(R.id.lll_next).performClick();
        assertEquals("about:blank", BrowserActivity.webView.getUrl());
        browser.findViewById(R.id.lll_refresh).performClick();
        assertEquals(1, shadowOf(BrowserActivity.webView).getReloadInvocations());

        // close button: exit confirmation, Yes leaves the browser
        browser.btnBack.performClick();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.runFor(Duration.ofMillis(100));
        assertTrue(browser.isFinishing());
    }
}
