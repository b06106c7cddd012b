/*
 * Wraps one StreamingWebServer that maps the file's name to its path, so the file is served at
 * /name. init must run before start and getFileUrl, because both use the server that init creates.
 */
package com.pelnenix.smartviewmirroring._Utils;

import java.io.File;
import java.io.IOException;

/**
 * Serves one local file over HTTP on all interfaces; getFileUrl gives its address on the host
 * passed to init.
 */
public class LocalFileStreamingServer {
    private final File file;
    private String host;
    private StreamingWebServer server;

    public LocalFileStreamingServer(File file) {
        this.file = file;
    }

    public void init(String host) {
        this.host = host;
        server = new StreamingWebServer();
        server.addFileForPath(file.getName(), file.getPath());
    }

    public boolean isRunning() {
        return server != null && server.isAlive();
    }

    public void start() {
        try {
            server.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    public String getFileUrl() {
        return "http://" + host + ":" + server.myPort + "/" + file.getName();
    }
}
