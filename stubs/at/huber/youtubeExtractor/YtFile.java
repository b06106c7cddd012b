// Skeleton: filled by the issue "Browser, history and favorites".
package at.huber.youtubeExtractor;

public class YtFile {

    public Format getFormat() {
        return null;
    }

    public String getUrl() {
        return null;
    }
}
