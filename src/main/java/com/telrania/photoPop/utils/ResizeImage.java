package com.telrania.photoPop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.telrania.photoPop.cutdemo.manual.AsyncBitmapCropPool;

/**
 * Loads a picked photo for editing: decoded at a power-of-two sample size no smaller than the
 * requested width, turned upright by its EXIF orientation, then scaled down to that width if it is
 * still wider. Throws for an empty path or a file that cannot be decoded, so callers keep what they had.
 */
public class ResizeImage {

    private final Context context;

    public ResizeImage(Context context) {
        this.context = context;
    }

    public Bitmap getBitmap(String path, int width) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("No image path");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Not a decodable image: " + path);
        }
        int rotation = AsyncBitmapCropPool.getExifRotation(path);
        // The side that ends up horizontal is the one compared with the requested width.
        int shownWidth = (rotation == 90 || rotation == 270) ? options.outHeight : options.outWidth;
        options.inSampleSize = sampleSize(shownWidth, width);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IllegalArgumentException("Not a decodable image: " + path);
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (width > 0 && bitmap.getWidth() > width) {
            int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    /** The largest power of two that keeps the decoded width at or above the requested width. */
    static int sampleSize(int imageWidth, int reqWidth) {
        int inSampleSize = 1;
        if (reqWidth > 0) {
            while (imageWidth / (inSampleSize * 2) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
