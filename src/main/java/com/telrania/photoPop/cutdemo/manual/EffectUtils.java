/*
 * Bitmap and mask-file helpers: finding the padded box around visible pixels, saving a bitmap as
 * PNG, building a cache path for mask files from a name's hash, and converting a bitmap to and
 * from a Base64 PNG string. The methods share no state; only getMaskFilePath builds on the others,
 * joining getCacheDirectory and getMaskFileName.
 */
package com.telrania.photoPop.cutdemo.manual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Base64;

import com.telrania.photoPop.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EffectUtils {

    /**
     * Scans inward from each edge, on every second row and column, for a pixel with alpha above
     * 30. It pads the found box by 5 pixels, clamped to the image, and returns an empty Rect for a
     * null, recycled or fully transparent bitmap. For 100x100 with visible rows 10..40 and columns
     * 20..60, the bottom scan visits 99, 97 and so on and hits 39, and the right scan hits 59,
     * giving Rect(15, 5, 65, 45).
     */
    public static Rect getContentBounds(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return new Rect(0, 0, 0, 0);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Copies every pixel at once, w*h ints, e.g. 4 MB for 1000x1000.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boolean found = false;
        int threshold = 30;
        int u = 0, r = w - 1, b = h - 1, l = 0;
        int pixel = 0;
        final int jumpFactor = 2;

        for (int y = 0; y < h; y += jumpFactor) {
            for (int x = 0; x < w; x += jumpFactor) {
                pixel = pixels[x + y * w];
                // Alpha is the top byte of the ARGB int.
                int alpha = (pixel >> 24) & 0xFF;
                if (alpha > threshold) {
                    u = y;
                    found = true;
                    break;
                }
            }
            if (found)
                break;
        }
        // No sampled pixel passed the threshold, so there is nothing to bound.
        if (!found)
            return new Rect(0, 0, 0, 0);

        found = false;
        for (int y = b; y >= 0; y -= jumpFactor) {
            for (int x = 0; x < w; x += jumpFactor) {
                pixel = pixels[x + y * w];
                int alpha = (pixel >> 24) & 0xFF;
                if (alpha > threshold) {
                    b = y;
                    found = true;
                    break;
                }
            }
            if (found)
                break;
        }

        found = false;
        for (int x = 0; x < w; x += jumpFactor) {
            for (int y = 0; y < h; y += jumpFactor) {
                pixel = pixels[x + y * w];
                int alpha = (pixel >> 24) & 0xFF;
                if (alpha > threshold) {
                    l = x;
                    found = true;
                    break;
                }
            }
            if (found)
                break;
        }

        if (!found)
            return new Rect(0, 0, 0, 0);

        found = false;
        for (int x = r; x >= 0; x -= jumpFactor) {
            for (int y = 0; y < h; y += jumpFactor) {
                pixel = pixels[x + y * w];
                int alpha = (pixel >> 24) & 0xFF;
                if (alpha > threshold) {
                    r = x;
                    found = true;
                    break;
                }
            }
            if (found)
                break;
        }

        if (l - 5 >= 0) {
            l = l - 5;
        } else {
            l = 0;
        }
        if (r + 5 < w) {
            r = r + 5;
        } else {
            r = w - 1;
        }

        if (u - 5 >= 0) {
            u = u - 5;
        } else {
            u = 0;
        }
        if (b + 5 < h) {
            b = b + 5;
        } else {
            b = h - 1;
        }

        // Right and bottom are inclusive pixel indices, while Rect treats them as exclusive.
        return new Rect(l, u, r + 1, b + 1);
    }

    /**
     * Replaces any existing file and writes a PNG; returns false if the file cannot be opened or
     * written, for instance when its directory does not exist.
     */
    public static boolean saveAsPng(Bitmap bitmap, File file) {
        FileOutputStream stream = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static final String PREIX = "Mask_";
    private static final String SUFIX = ".data";

    /**
     * Path under the public Pictures directory, named after the app_name string and ending with a
     * separator; the directory is not created here.
     */
    public static final String getCacheDirectory(Context context) {

        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + context.getString(R.string.app_name) + File.separator + "Cache" + File.separator;
    }

    /**
     * Builds the name from hashCode, writing a negative sign as n: a hash of 456 gives
     * Mask_456.data and -456 gives Mask_n456.data. Names with equal hash codes map to the same
     * file.
     */
    public static final String getMaskFileName(String maskName) {
        int hash = maskName.hashCode();
        String str = PREIX + hash;
        if (hash < 0) {
            str = PREIX + ("n" + ("" + hash).substring(1));
        }
        return str + SUFIX;
    }

    public static final String getMaskFilePath(Context context, String maskName) {
        return getCacheDirectory(context) + getMaskFileName(maskName);
    }

    /**
     * Encodes as PNG, then as Base64 with DEFAULT flags, which insert line breaks.
     */
    public static final String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        return imageEncoded;
    }

    /**
     * Returns null when the string is not valid Base64 or the bytes are not a decodable image.
     */
    public static final Bitmap decodeFromBase64(String base64) {
        try {
            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            return decodedByte;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
