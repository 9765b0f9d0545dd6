/*
 * Stand-in for the Facebook SDK's SharePhotoContent (see com.facebook.FacebookSdk).
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class SharePhotoContent extends ShareContent {

    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    /**
     * No SDK counterpart: one line per photo giving its bitmap's width x height, or a no-bitmap
     * mark.
     */
    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        for (SharePhoto p : photos) {
            sb.append(sb.length() == 0 ? "" : "\n").append("写真 ")
                    .append(p.bitmap == null ? "なし" : p.bitmap.getWidth() + "x" + p.bitmap.getHeight());
        }
        return sb.toString();
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}
