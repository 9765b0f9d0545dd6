/*
 * Stand-in for SimpleCropView's crop request (see CropImageView): crops and hands over the bitmap.
 */
package com.isseiaoki.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropRequest {
    private final CropImageView view;
    private final Uri uri;

    CropRequest(CropImageView view, Uri uri) {
        this.view = view;
        this.uri = uri;
    }

    /** execute */
    public void a(com.isseiaoki.simplecropview.f.b_2 callback) {
        Bitmap cropped;
        try {
            cropped = view.crop(uri);
        } catch (Exception e) {
            callback.a(e);
            return;
        }
        callback.a(cropped);
    }
}
