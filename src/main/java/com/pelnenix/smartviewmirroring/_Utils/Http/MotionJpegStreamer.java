// Skeleton: filled by the issue "Screen mirroring".
package com.pelnenix.smartviewmirroring._Utils.Http;

import android.graphics.Bitmap;

public class MotionJpegStreamer implements HttpServer.RequestHandler {

    public void send(Bitmap bitmap) {
    }
}
