/*
 * Stand-in for SimpleCropView's save request (see CropImageView): compresses the bitmap into the Uri.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves at a fixed quality of 100 on the calling thread and calls back before returning, whereas
 * SimpleCropView saves on a background thread.
 */
public class d_2 {
    private final Context context;
    private final Bitmap bitmap;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

    d_2(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    /** compressFormat */
    public d_2 a(Bitmap.CompressFormat compressFormat) {
        format = compressFormat;
        return this;
    }

    /** execute(uri, callback) */
    public void a(Uri uri, com.isseiaoki.simplecropview.f.d_2 callback) {
        try {
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            boolean written = bitmap.compress(format, 100, out);
            CropImageView.close(out);
            if (!written) {
                throw new IOException("could not write " + uri);
            }
        } catch (Exception e) {
            callback.a(e);
            return;
        }
        callback.a(uri);
    }
}
