// Stand-in for com.TextSticker, the sticker view library that no registry serves: the base of the
// stickers a StickerView holds. Written from the collage and effects screens' calls.
package com.TextSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A sticker is drawn in its own box, (0, 0) to (width, height); its matrix places that box on the
 * StickerView (move, scale, rotate). Flips mirror the content inside the box.
 */
public abstract class Sticker {
    final Matrix matrix = new Matrix();
    boolean flippedHorizontally;
    boolean flippedVertically;
    /** False until the view has placed it (centred) once it knows its own size. */
    boolean placed;

    abstract int getWidth();

    public abstract int getHeight();

    /** Draws the content in the sticker's own box. */
    abstract void draw(Canvas canvas);

    /** Draws the sticker on the view's canvas, with its matrix and flips. */
    final void drawPlaced(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.scale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1,
                getWidth() / 2f, getHeight() / 2f);
        draw(canvas);
        canvas.restore();
    }

    /** The box's corners on the view (x, y): left-top, right-top, left-bottom, right-bottom. */
    final float[] corners() {
        float w = getWidth();
        float h = getHeight();
        float[] points = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(points);
        return points;
    }

    /** The box's centre on the view, as an x, y pair. */
    final float[] center() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /** Whether the point (x, y) of the view falls inside the placed box. */
    final boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    /**
     * Called when the box changes size: moves the box so its centre stays where it was on the view.
     */
    final void keepCenter(int oldWidth, int oldHeight) {
        matrix.preTranslate((oldWidth - getWidth()) / 2f, (oldHeight - getHeight()) / 2f);
    }
}
