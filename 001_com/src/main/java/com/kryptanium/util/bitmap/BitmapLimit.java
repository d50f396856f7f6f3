package com.kryptanium.util.bitmap;

/**
 * How much a BitmapCache keeps: at most maxCount bitmaps and maxMegabytes of pixel data.
 */
public class BitmapLimit {
    public final int maxCount;
    public final int maxMegabytes;

    public BitmapLimit(int maxCount, int maxMegabytes) {
        this.maxCount = maxCount;
        this.maxMegabytes = maxMegabytes;
    }
}
