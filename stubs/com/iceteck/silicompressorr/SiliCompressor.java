/* Plain stand-in for SiliCompressor (not served): "compressing" a video copies it unchanged. */
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class SiliCompressor {
    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * Copies the video into destinationDir and returns the copy's path. The copy keeps the file
     * name, or gets the prefix "compressed_" when destinationDir is the video's own folder.
     * Width, height and bitrate are ignored.
     */
    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight,
            int bitrate) throws IOException {
        File source = new File(videoFilePath);
        File dir = new File(destinationDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create folder " + dir);
        }
        String name = source.getName();
        if (dir.getCanonicalFile().equals(source.getAbsoluteFile().getParentFile().getCanonicalFile())) {
            name = "compressed_" + name;
        }
        File target = new File(dir, name);
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target.getPath();
    }
}
