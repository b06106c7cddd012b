package com.pelnenix.smartviewmirroring._Utils.Http;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Serves the frames given to {@link #send(Bitmap)} as a Motion JPEG stream
 * (multipart/x-mixed-replace, one JPEG part per frame). Every client gets the latest frame when it
 * connects and then each new one; a client slower than the frames skips to the latest.
 */
public class MotionJpegStreamer implements HttpServer.RequestHandler {
    private static final String BOUNDARY = "frame";
    private static final int JPEG_QUALITY = 80;

    private byte[] frame;
    private long frameNumber;

    public void send(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        synchronized (this) {
            frame = jpeg.toByteArray();
            frameNumber++;
            notifyAll();
        }
    }

    @Override
    public void handle(OutputStream out) throws IOException, InterruptedException {
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=" + BOUNDARY
                + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        long sent = 0;
        while (true) {
            byte[] jpeg;
            synchronized (this) {
                while (frameNumber == sent) {
                    wait();
                }
                jpeg = frame;
                sent = frameNumber;
            }
            out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                    + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(jpeg);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }
}
