package com.telrania.photoPop.application.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The colour-pop canvas. It shows a picture (setCanvasBitmapMe) and a brush that paints another
 * picture of the same size back over it where the finger goes (firstsetupdrawing): the colour
 * photo over the grey one, or the grey photo back. The picture's pixels map one to one onto the
 * view's.
 */
public class DrawingView extends View {

    /** Set once a stroke has been painted with the current source; callers clear it when they load one. */
    public boolean painted;

    /**
     * A mutable ARGB_8888 copy; strokes are drawn into it and stay there.
     */
    private Bitmap canvasBitmap;
    private Canvas drawCanvas;
    private Bitmap source;
    private final Path path = new Path();
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private float strokeSize = 40f;
    private float lastX, lastY;

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeWidth(strokeSize);
        dot.setStyle(Paint.Style.FILL);
    }

    /** The picture shown and painted on: a copy of {@code bitmap}. */
    public void setCanvasBitmapMe(Bitmap bitmap, Activity activity) {
        if (bitmap == null) {
            canvasBitmap = null;
            drawCanvas = null;
        } else {
            // Copied so strokes never change the caller's bitmap, and mutable because a Canvas
            // needs a mutable bitmap.
            canvasBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            drawCanvas = new Canvas(canvasBitmap);
        }
        // Re-applies the source so its scaling matches the new canvas size.
        if (source != null) {
            firstsetupdrawing(source);
        }
        invalidate();
    }

    /** The picture the brush paints back from now on, stretched to the canvas if its size differs. */
    public void firstsetupdrawing(Bitmap bitmap) {
        source = bitmap;
        if (bitmap == null) {
            brush.setShader(null);
            dot.setShader(null);
            return;
        }
        // CLAMP: past the source's edges the brush repeats the edge pixels.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (canvasBitmap != null
                && (canvasBitmap.getWidth() != bitmap.getWidth() || canvasBitmap.getHeight() != bitmap.getHeight())) {
            Matrix matrix = new Matrix();
            // E.g. a 500x500 source over a 1000x750 canvas scales by 2 and 1.5, so each canvas
            // point takes the source point at the same relative place.
            matrix.setScale(canvasBitmap.getWidth() / (float) bitmap.getWidth(),
                    canvasBitmap.getHeight() / (float) bitmap.getHeight());
            shader.setLocalMatrix(matrix);
        }
        brush.setShader(shader);
        dot.setShader(shader);
    }

    /** Brush width in pixels (the seek bar's value); at least 1. */
    public void setstrokesize(int size) {
        // Zero and negative sizes become 1.
        strokeSize = Math.max(1, size);
        brush.setStrokeWidth(strokeSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvasBitmap != null) {
            // Drawn at 0,0 unscaled: one bitmap pixel per view pixel, matching the touch
            // coordinates.
            canvas.drawBitmap(canvasBitmap, 0f, 0f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // False lets the touch go on when there is nothing to paint on or with.
        if (drawCanvas == null || source == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                // A dot at touch-down, so a tap without moving still paints.
                drawCanvas.drawCircle(x, y, strokeSize / 2f, dot);
                painted = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Points batched since the last event are added too, so fast strokes follow the
                // finger instead of cutting corners.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                drawCanvas.drawPath(path, brush);
                break;
            case MotionEvent.ACTION_UP:
                lineTo(x, y);
                drawCanvas.drawPath(path, brush);
                path.reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                path.reset();
                break;
            // Other actions, such as a second finger, are consumed but draw nothing.
            default:
                return true;
        }
        invalidate();
        return true;
    }

    private void lineTo(float x, float y) {
        // Repeated points are skipped so the path gets no zero-length segments.
        if (x != lastX || y != lastY) {
            path.lineTo(x, y);
            lastX = x;
            lastY = y;
        }
    }
}
