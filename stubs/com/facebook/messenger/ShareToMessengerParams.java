/*
 * Stand-in for Facebook Messenger's ShareToMessengerParams (see MessengerUtils).
 */
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {

    public final Uri uri;
    public final String mimeType;

    private ShareToMessengerParams(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public static Builder newBuilder(Uri uri, String mimeType) {
        return new Builder(uri, mimeType);
    }

    /**
     * Unlike Messenger's builder, this one has no metadata or external-link setters.
     */
    public static class Builder {
        private final Uri uri;
        private final String mimeType;

        Builder(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(uri, mimeType);
        }
    }
}
