package com.cylatra.simplecropview;

/**
 * The crop screen's result, a JSON text for Unity, posted on EventBus.
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
