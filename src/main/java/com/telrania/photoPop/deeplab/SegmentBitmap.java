package com.telrania.photoPop.deeplab;

import android.graphics.Bitmap;

/** One result of a segmentation run: its label (original, mask or cropped) and its bitmap, null when absent. */
public class SegmentBitmap {

    public int labelResId;
    public Bitmap bitmap;

    public SegmentBitmap(int labelResId, Bitmap bitmap) {
        this.labelResId = labelResId;
        this.bitmap = bitmap;
    }
}
