package com.telrania.photoPop.deeplab.ml;

import android.graphics.Bitmap;

/** Image helpers for the model's input. */
public class ImageUtils {

    /**
     * Bilinear resize as TensorFlow's resize_bilinear does it (align_corners false, no half-pixel
     * offset): output pixel (x, y) samples the input at (x * inW / outW, y * inH / outH), each
     * ARGB channel interpolated between the four neighbours.
     */
    public static Bitmap tfResizeBilinear(Bitmap bitmap, int w, int h) {
        if (bitmap == null || w <= 0 || h <= 0) {
            return null;
        }
        int inW = bitmap.getWidth();
        int inH = bitmap.getHeight();
        int[] in = new int[inW * inH];
        bitmap.getPixels(in, 0, inW, 0, 0, inW, inH);
        int[] out = new int[w * h];
        float scaleX = inW / (float) w;
        float scaleY = inH / (float) h;
        for (int y = 0; y < h; y++) {
            float sy = y * scaleY;
            int y0 = (int) sy;
            int y1 = Math.min(y0 + 1, inH - 1);
            float dy = sy - y0;
            for (int x = 0; x < w; x++) {
                float sx = x * scaleX;
                int x0 = (int) sx;
                int x1 = Math.min(x0 + 1, inW - 1);
                float dx = sx - x0;
                int p00 = in[y0 * inW + x0];
                int p01 = in[y0 * inW + x1];
                int p10 = in[y1 * inW + x0];
                int p11 = in[y1 * inW + x1];
                int argb = 0;
                for (int shift = 0; shift <= 24; shift += 8) {
                    float top = ch(p00, shift) + (ch(p01, shift) - ch(p00, shift)) * dx;
                    float bottom = ch(p10, shift) + (ch(p11, shift) - ch(p10, shift)) * dx;
                    int v = Math.round(top + (bottom - top) * dy);
                    argb |= (Math.max(0, Math.min(255, v)) << shift);
                }
                out[y * w + x] = argb;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    private static int ch(int argb, int shift) {
        return (argb >>> shift) & 0xFF;
    }
}
