/*
 * Stand-in for SimpleCropView's load request (see CropImageView): loads the image and tells the callback.
 */
package com.isseiaoki.simplecropview;

import android.net.Uri;

public class LoadRequest {
    private final CropImageView view;
    private final Uri uri;

    LoadRequest(CropImageView view, Uri uri) {
        this.view = view;
        this.uri = uri;
    }

    /** execute */
    public void a(com.isseiaoki.simplecropview.f.c_2 callback) {
        try {
            view.load(uri);
        } catch (Exception e) {
            callback.a(e);
            return;
        }
        callback.onSuccess();
    }
}
