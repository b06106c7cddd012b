// Skeleton: filled by the issue "Screen mirroring".
package com.pelnenix.smartviewmirroring._Utils.Http;

public class HttpServer {

    /**
     * Serves the requests for one path.
     */
    public interface RequestHandler {
    }

    public HttpServer(int port) {
    }

    public void addHandler(String path, RequestHandler handler) {
    }

    public void removeHandler(String path, RequestHandler handler) {
    }

    public void stop() {
    }
}
