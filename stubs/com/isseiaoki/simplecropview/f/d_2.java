/*
 * Stand-in for SimpleCropView's save callback (see CropImageView).
 */
package com.isseiaoki.simplecropview.f;

import android.net.Uri;

public interface d_2 {
    void a(Uri saved);

    void a(Throwable e);
}
