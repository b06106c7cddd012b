/*
 * HttpServer handler that answers every request with one fixed HTML page. Its relative img source
 * makes the browser fetch stream.mjpeg from the same server. object-fit contain scales each frame
 * to fit the window without cropping.
 */
package com.pelnenix.smartviewmirroring._Utils.Http;

import android.content.Context;

import com.pelnenix.smartviewmirroring.R;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Serves a web page that shows the Motion JPEG stream served beside it as "stream.mjpeg", fitted
 * to the browser window.
 */
public class ViewJpegStream implements HttpServer.RequestHandler {
    private final byte[] page;

    public ViewJpegStream(Context context) {
        // Built once as UTF-8 bytes, because the app name may hold non-ASCII characters and
        // Content-Length must count bytes, not chars.
        page = ("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + context.getString(R.string.app_name) + "</title></head>\n"
                + "<body style=\"margin:0;background:#000\">"
                + "<img src=\"stream.mjpeg\" style=\"display:block;width:100vw;height:100vh;object-fit:contain\">"
                + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void handle(OutputStream out) throws IOException {
        // Content-Length comes from the byte array made in the constructor, so it always matches
        // what is written next.
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + page.length
                + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(page);
        out.flush();
    }
}
