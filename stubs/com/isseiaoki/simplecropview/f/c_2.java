/*
 * Stand-in for SimpleCropView's load callback (see CropImageView).
 */
package com.isseiaoki.simplecropview.f;

public interface c_2 {
    void onSuccess();

    void a(Throwable e);
}
