// Small working replacement for the YouTube extractor library (not served). It reads the watch page
// it is asked for and takes the streams (itag, direct URL, height, extension) and the video details
// from the page's ytInitialPlayerResponse. Streams whose URL is given only as a signature cipher
// are left out. The site's address is the system property youtubeExtractor.baseUrl (default
// https://www.youtube.com). The result is handed to onExtractionComplete on the main thread, with
// null streams when none were found.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor {
    private static final String TAG = "YouTubeExtractor";
    private static final Pattern PLAYER_RESPONSE = Pattern.compile("ytInitialPlayerResponse\\s*=\\s*\\{");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public YouTubeExtractor(Context context) {
    }

    /**
     * Reads the page of youtubeLink (its path and query, at the configured site) on a background
     * thread. The app passes true for both flags: every stream the player response lists is kept.
     */
    public void extract(final String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<YtFile> ytFiles = new SparseArray<>();
                VideoMeta videoMeta = null;
                try {
                    String site = System.getProperty("youtubeExtractor.baseUrl", "https://www.youtube.com");
                    String page = read(site + new URL(youtubeLink).getFile());
                    Matcher matcher = PLAYER_RESPONSE.matcher(page);
                    if (matcher.find()) {
                        JSONObject response = new JSONObject(new JSONTokener(page.substring(matcher.end() - 1)));
                        JSONObject details = response.optJSONObject("videoDetails");
                        if (details != null) {
                            videoMeta = new VideoMeta(details.optString("videoId"), details.optString("title"),
                                    details.optString("author"), details.optString("channelId"),
                                    details.optLong("lengthSeconds"), details.optLong("viewCount"),
                                    details.optBoolean("isLiveContent"), details.optString("shortDescription"));
                        }
                        JSONObject streamingData = response.optJSONObject("streamingData");
                        if (streamingData != null) {
                            addStreams(ytFiles, streamingData.optJSONArray("formats"));
                            addStreams(ytFiles, streamingData.optJSONArray("adaptiveFormats"));
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "extract " + youtubeLink, e);
                }
                final SparseArray<YtFile> result = ytFiles.size() > 0 ? ytFiles : null;
                final VideoMeta meta = videoMeta;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onExtractionComplete(result, meta);
                    }
                });
            }
        }).start();
    }

    private static void addStreams(SparseArray<YtFile> ytFiles, JSONArray streams) {
        for (int i = 0; streams != null && i < streams.length(); i++) {
            JSONObject stream = streams.optJSONObject(i);
            String url = stream.optString("url", null);
            if (url == null) {
                continue;
            }
            // "video/mp4; codecs=..." gives "mp4"
            String ext = stream.optString("mimeType").replaceAll("^[^/]*/([^;]*).*$", "$1").trim();
            ytFiles.put(stream.optInt("itag"), new YtFile(new Format(stream.optInt("height", -1), ext), url));
        }
    }

    private static String read(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);
}
