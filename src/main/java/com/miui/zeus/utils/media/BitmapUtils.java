/*
 * Decodes image files into bitmaps, optionally downsampled and then stretched to an exact target
 * size. With a target size, decodeFile first reads only the bounds and derives a power-of-two
 * sample size from them. It then decodes at that reduced size and finally scales the result,
 * recycling the intermediate bitmap.
 */
package com.miui.zeus.utils.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.io.FileUtils;

public final class BitmapUtils {
    private static final String TAG = "BU";

    private BitmapUtils() {}

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * target. For a 4000x3000 image and a 500x500 target, the halves 2000 and 1500 stay above 500
     * at divisors 1 and 2, but 1500/4 is 375, so the result is 4.
     */
    private static int calculateInSampleSize(BitmapFactory.Options opts, int dstWidth, int dstHeight) {
        final int oriHeight = opts.outHeight;
        final int oriWidth = opts.outWidth;
        int inSampleSize = 1;
        if (oriHeight > dstHeight || oriWidth > dstWidth) {
            int halfHeight = oriHeight / 2;
            int halfWidth = oriWidth / 2;
            while ((halfHeight / inSampleSize) > dstHeight
                    && (halfWidth / inSampleSize) > dstWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, w, h, false);
        // createScaledBitmap can return the same object when no scaling is needed, and recycling
        // it then would hand back an unusable bitmap.
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    public static Bitmap decodeFile(String filePath) {
        return decodeFile(filePath, -1, -1);
    }

    public static Bitmap decodeFile(String filePath, int width, int height) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(filePath) && FileUtils.isFileExists(filePath)) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Without a positive width and height, the file is decoded once at full size and
                // returned unscaled.
                boolean scale = width > 0 && height > 0;
                opts.inJustDecodeBounds = scale;
                bitmap = BitmapFactory.decodeFile(filePath, opts);
                if (scale) {
                    opts.inSampleSize = calculateInSampleSize(opts, width, height);
                    opts.inJustDecodeBounds = false;
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    // The decode is near the target size, and the scale then forces exactly width
                    // by height, without keeping the aspect ratio.
                    bitmap = scaleBitmap(BitmapFactory.decodeFile(filePath, opts), width, height);
                }
            } catch (Exception e) {
                Logger.error(TAG, "decode file exception, " + filePath, e);
                bitmap = null;
            }
        }
        return bitmap;
    }
}
