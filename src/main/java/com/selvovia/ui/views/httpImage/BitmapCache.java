/*
 * Declares a string-keyed bitmap cache that stores arbitrary data and returns bitmaps, optionally
 * loaded with a sample size.
 */
package com.selvovia.ui.views.httpImage;

import android.graphics.Bitmap;

public interface BitmapCache {
    public Bitmap loadData(String key);
    public Bitmap loadData(String key, Integer sampleSize);
    public boolean exists(String key);
    public void invalidate(String key);
    public void clear();
    public void storeData(String key,Object data);
}
