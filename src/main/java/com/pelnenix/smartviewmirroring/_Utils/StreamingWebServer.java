// Skeleton: filled by the issue "Cast photos and videos from the phone".
package com.pelnenix.smartviewmirroring._Utils;

import fi.iki.elonen.NanoHTTPD;

public class StreamingWebServer extends NanoHTTPD {
    public int myPort;

    public StreamingWebServer() {
        super(0);
    }

    public void addFileForPath(String path, String filePath) {
    }

    public static String getMimeType(String url) {
        return null;
    }
}
