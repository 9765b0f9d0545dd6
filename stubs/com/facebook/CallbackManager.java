/*
 * Stand-in for the Facebook SDK's CallbackManager: the app hands it its activity results, and it
 * passes each to the login or dialog that asked for that request code (see FacebookSdk).
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** What a login or dialog makes of its screen's successful result. */
    interface Success<T> {
        T result(Intent data);
    }

    class Impl implements CallbackManager {
        private final Map<Integer, Handler<?>> handlers = new HashMap<>();

        /** A screen's result: cancelled without data or OK, an error when it carries one, else success. */
        public <T> void register(int requestCode, FacebookCallback<T> callback, Success<T> success) {
            handlers.put(requestCode, new Handler<>(callback, success));
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Handler<?> handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onResult(resultCode, data);
            return true;
        }

        private static class Handler<T> {
            private final FacebookCallback<T> callback;
            private final Success<T> success;

            Handler(FacebookCallback<T> callback, Success<T> success) {
                this.callback = callback;
                this.success = success;
            }

            void onResult(int resultCode, Intent data) {
                if (resultCode != android.app.Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(success.result(data));
                }
            }
        }
    }
}
