/*
 * Keeps a map from URL segment to file path, filled by addFileForPath, and answers each request
 * from it. serve returns the whole file with Accept-Ranges, or one byte range as 206 with
 * Content-Range. It returns 416 when the range is empty, 404 for an unknown or missing file, and
 * 500 when the file cannot be opened.
 */
package com.pelnenix.smartviewmirroring._Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

/**
 * The app's media server: http://IP:myPort/segment serves the local file added for that segment,
 * with its MIME type and, for a Range request (TVs seek that way), just the bytes asked for.
 */
public class StreamingWebServer extends NanoHTTPD {
    public int myPort;
    /**
     * A ConcurrentHashMap, because serve reads it from NanoHTTPD's request threads.
     */
    private final Map<String, String> files = new ConcurrentHashMap<>();

    public StreamingWebServer() {
        // Any free port on all interfaces; myPort holds it once started.
        super(0);
    }

    @Override
    public void start(int timeout, boolean daemon) throws IOException {
        super.start(timeout, daemon);
        myPort = getListeningPort();
    }

    public void addFileForPath(String path, String filePath) {
        files.put(path, filePath);
    }

    public static String getMimeType(String url) {
        return getMimeTypeForFile(url);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // Drops the leading slash, so /movie.mp4 looks up movie.mp4, the name
        // LocalFileStreamingServer registers.
        String filePath = files.get(session.getUri().substring(1));
        if (filePath == null || !new File(filePath).isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        long length = new File(filePath).length();
        String mimeType = getMimeType(filePath);
        try {
            FileInputStream in = new FileInputStream(filePath);
            // NanoHTTPD stores header names in lower case, which is why the key is "range".
            String range = session.getHeaders().get("range");
            if (range == null || !range.startsWith("bytes=")) {
                Response response = newFixedLengthResponse(Response.Status.OK, mimeType, in, length);
                response.addHeader("Accept-Ranges", "bytes");
                return response;
            }
            // "bytes=first-last", "bytes=first-" or "bytes=-suffixLength"
            String[] bounds = range.substring("bytes=".length()).split("-", 2);
            // For a 1000-byte file: bytes=100-499 gives 100..499, bytes=100- gives 100..999, and
            // bytes=-200 gives 800..999. An end past the file is clamped to 999, and a suffix
            // longer than the file starts at 0.
            long start;
            long end = length - 1;
            if (bounds[0].isEmpty()) {
                start = Math.max(0, length - Long.parseLong(bounds[1].trim()));
            } else {
                start = Long.parseLong(bounds[0].trim());
                if (!bounds[1].trim().isEmpty()) {
                    end = Math.min(end, Long.parseLong(bounds[1].trim()));
                }
            }
            // For example, bytes=1200- on a 1000-byte file gives start 1200 > end 999, so the
            // reply is 416 with the total size.
            if (start > end) {
                in.close();
                Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                response.addHeader("Content-Range", "bytes */" + length);
                return response;
            }
            // The stream is moved to start, and the fixed response length stops it after end.
            in.skip(start);
            Response response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mimeType, in, end - start + 1);
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }
}
