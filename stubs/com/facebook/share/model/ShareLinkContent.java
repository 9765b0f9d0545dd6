/*
 * Stand-in for the Facebook SDK's ShareLinkContent (see com.facebook.FacebookSdk).
 */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {

    private final Uri contentUrl;
    private final Uri imageUrl;
    private final String title;
    private final String description;

    private ShareLinkContent(Builder b) {
        contentUrl = b.contentUrl;
        imageUrl = b.imageUrl;
        title = b.title;
        description = b.description;
    }

    /**
     * No SDK counterpart: it gives the share screen's text, skipping a null title, description or
     * image, while a null link prints as "null".
     */
    @Override
    public String describe() {
        return (title == null ? "" : title + "\n") + (description == null ? "" : description + "\n")
                + contentUrl + (imageUrl == null ? "" : "\n" + imageUrl);
    }

    public static class Builder {
        private Uri contentUrl;
        private Uri imageUrl;
        private String title;
        private String description;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
