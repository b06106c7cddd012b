// Skeleton: filled by the issue "Cast photos and videos from the phone".
package com.pelnenix.smartviewmirroring._Utils;

import java.io.File;

public class LocalFileStreamingServer {

    public LocalFileStreamingServer(File file) {
    }

    public void init(String host) {
    }

    public boolean isRunning() {
        return false;
    }

    public void start() {
    }

    public void stop() {
    }

    public String getFileUrl() {
        return null;
    }
}
