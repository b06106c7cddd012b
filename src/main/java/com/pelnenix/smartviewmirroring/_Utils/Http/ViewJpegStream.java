// Skeleton: filled by the issue "Screen mirroring".
package com.pelnenix.smartviewmirroring._Utils.Http;

import android.content.Context;

public class ViewJpegStream implements HttpServer.RequestHandler {

    public ViewJpegStream(Context context) {
    }
}
