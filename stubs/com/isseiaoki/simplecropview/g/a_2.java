/*
 * Stand-in for SimpleCropView's logger (see CropImageView).
 */
package com.isseiaoki.simplecropview.g;

import android.util.Log;

public class a_2 {
    public static void b(String message) {
        Log.i("SimpleCropView", message);
    }
}
