/*
 * Stand-in for SimpleCropView's crop callback (see CropImageView).
 */
package com.isseiaoki.simplecropview.f;

import android.graphics.Bitmap;

public interface b_2 {
    void a(Bitmap cropped);

    void a(Throwable e);
}
