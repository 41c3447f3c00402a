/*
 * Decodes a picture file at reduced size. It reads only the dimensions first, then picks the
 * smallest power-of-two sample size that brings the longer side within the longer side of the
 * screen, and decodes again with that size.
 */
package com.velnorix.backgroundeditor.autobackgroundchanger.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a background picture, scaled down by a power of two to fit the screen.
 */
public class BackgroundChanger {

    public Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int bound = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        int sampleSize = 1;
        // The division is integer division. Example: a longest side of 4000 on a 1920 screen gives
        // 4000 > 1920, then 2000 > 1920, then 1000, so sampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > bound) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
