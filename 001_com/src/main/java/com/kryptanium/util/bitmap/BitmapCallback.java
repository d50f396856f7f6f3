package com.kryptanium.util.bitmap;

import android.graphics.Bitmap;

/**
 * Hears of one BitmapCache load on the main thread; a failed load finishes with a null bitmap.
 */
public abstract class BitmapCallback {
    public void onLoadStart() {
    }

    public abstract void onLoadFinish(Bitmap bitmap);
}
