// Skeleton: filled by the issue "Browser, history and favorites".
package at.huber.youtubeExtractor;

public class Format {

    public int getHeight() {
        return 0;
    }

    public String getExt() {
        return null;
    }
}
