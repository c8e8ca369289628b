package com.telrania.photoPop.deeplab.ml;

import android.content.Context;
import android.graphics.Bitmap;

/** A person-segmentation model. */
public interface DeeplabInterface {

    /** Loads the model; true when it is ready. A null context gives false. */
    boolean initialize(Context context);

    boolean isInitialized();

    /** The side of the square the model reads; the longer side of an input must not exceed it. */
    int getInputSize();

    /**
     * The mask of the person in {@code bitmap}: getInputSize() square, with the input centred in it;
     * opaque where a person is, fully transparent elsewhere. Null when the model is not ready or
     * the input is too large.
     */
    Bitmap segment(Bitmap bitmap);
}
