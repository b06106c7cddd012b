// Small working replacement for the YouTube extractor library (not served): the video details
// read from the watch page's player response.
package at.huber.youtubeExtractor;

public class VideoMeta {
    private final String videoId;
    private final String title;
    private final String author;
    private final String channelId;
    private final long videoLength;
    private final long viewCount;
    private final boolean isLiveStream;
    private final String shortDescription;

    protected VideoMeta(String videoId, String title, String author, String channelId, long videoLength, long viewCount, boolean isLiveStream, String shortDescription) {
        this.videoId = videoId;
        this.title = title;
        this.author = author;
        this.channelId = channelId;
        this.videoLength = videoLength;
        this.viewCount = viewCount;
        this.isLiveStream = isLiveStream;
        this.shortDescription = shortDescription;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public long getViewCount() {
        return viewCount;
    }

    public boolean isLiveStream() {
        return isLiveStream;
    }

    public String getShortDescription() {
        return shortDescription;
    }
}
