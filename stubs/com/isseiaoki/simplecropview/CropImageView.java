/*
 * Stand-in for the SimpleCropView library's crop view, under the names the game's crop screen calls.
 * It really loads the picked image, rotates it, crops the square frame (the largest centred square)
 * scaled to the output height, and saves it (LoadRequest, CropRequest, d_2 = the save request).
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.g.a_2;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends ImageView {

    /** crop modes */
    public enum i_2 {
        SQUARE
    }

    /** rotation steps */
    public enum j {
        ROTATE_90D(90), ROTATE_M90D(270);

        final int degrees;

        j(int degrees) {
            this.degrees = degrees;
        }
    }

    private Bitmap source;
    private int angle;
    private i_2 cropMode = i_2.SQUARE;
    private int outputHeight;
    private int minFrameSizeInDp;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** load(uri) */
    public LoadRequest b(Uri uri) {
        return new LoadRequest(this, uri);
    }

    /** crop(uri) */
    public CropRequest a(Uri uri) {
        return new CropRequest(this, uri);
    }

    /** save(bitmap) */
    public d_2 b(Bitmap bitmap) {
        return new d_2(getContext(), bitmap);
    }

    /** rotateImage */
    public void a(j degrees) {
        angle = (angle + degrees.degrees) % 360;
        if (source != null) {
            setImageBitmap(rotated());
        }
    }

    public void setCropMode(i_2 mode) {
        cropMode = mode;
    }

    public void setOutputHeight(int height) {
        outputHeight = height;
    }

    public void setMinFrameSizeInDp(int dp) {
        minFrameSizeInDp = dp;
    }

    void load(Uri uri) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        close(in);
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        source = bitmap;
        angle = 0;
        setImageBitmap(source);
    }

    /** Closes a stream; a provider's file may refuse to close on a test host, after all was read or written. */
    static void close(Closeable stream) {
        try {
            stream.close();
        } catch (Exception e) {
            a_2.b("close: " + e);
        }
    }

    private Bitmap rotated() {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    Bitmap crop(Uri uri) throws IOException {
        if (source == null) {
            load(uri);
        }
        Bitmap image = rotated();
        int side = Math.min(image.getWidth(), image.getHeight());
        Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
        return outputHeight > 0 ? Bitmap.createScaledBitmap(square, outputHeight, outputHeight, true) : square;
    }
}
