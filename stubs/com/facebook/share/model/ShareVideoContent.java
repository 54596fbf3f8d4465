// Stand-in for the Facebook SDK (not served here): a video to share.
package com.facebook.share.model;

public class ShareVideoContent {
    private ShareVideo video;

    @Override
    public String toString() {
        return String.valueOf(video);
    }

    public static class Builder {
        private final ShareVideoContent content = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) {
            content.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return content;
        }
    }
}
