// Small working replacement for the YouTube extractor library (not served): a stream's format,
// as read from the watch page's player response.
package at.huber.youtubeExtractor;

public class Format {
    private final int height;
    private final String ext;

    Format(int height, String ext) {
        this.height = height;
        this.ext = ext;
    }

    /** Pixel height; -1 for an audio-only stream. */
    public int getHeight() {
        return height;
    }

    /** File extension, the subtype of the stream's mimeType (mp4, webm). */
    public String getExt() {
        return ext;
    }
}
