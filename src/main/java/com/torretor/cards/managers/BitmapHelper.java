/*
 * Decodes drawable resources at reduced resolution: bounds are read first, a power-of-two sample
 * factor is chosen from them, then the image is decoded with that factor.
 */
package com.torretor.cards.managers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapHelper {
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles the factor while both halved dimensions still reach the request. For
            // example, 1000x800 with a 200x200 request gives halves 500x400, then factor 2
            // (500≥200, 400≥200), then 4 (250≥200, 200≥200), and stops at 125<200. The result is
            // 4, which decodes to 250x200, so neither side falls below the request.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With bounds-only decoding, no pixels are allocated; only outWidth and outHeight are
        // filled for the calculation.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
