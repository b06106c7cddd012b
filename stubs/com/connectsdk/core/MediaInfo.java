// Skeleton: filled by the issue "Find, connect and control a TV".
package com.connectsdk.core;

public class MediaInfo {

    public static class Builder {

        public Builder(String url, String mimeType) {
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setIcon(String iconUrl) {
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo();
        }
    }
}
