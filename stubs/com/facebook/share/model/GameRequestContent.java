/*
 * Stand-in for the Facebook SDK's GameRequestContent (see com.facebook.FacebookSdk).
 */
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {

    /**
     * The SDK's class gives these through getters, not public fields, and its builder has more
     * setters.
     */
    public final String message;
    public final String data;
    public final List<String> recipients;

    private GameRequestContent(Builder b) {
        message = b.message;
        data = b.data;
        recipients = b.recipients;
    }

    public static class Builder {
        private String message;
        private String data;
        private List<String> recipients;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
