/*
 * A movable, pinch-zoomable image placed over a picture. An inner ImageView holds the bitmap,
 * while this FrameLayout itself is moved through its translation and zoomed through scaleX and
 * scaleY. Every touch first goes to the ScaleGestureDetector, and a single finger then moves the
 * view by raw screen deltas. The dashed border is drawn after the children while enabled;
 * disable() hides it and makes onTouchEvent refuse all further touches, and no method shown turns
 * it back on.
 */
package com.telrania.photoPop.collage.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image sticker (overlay or sticker) over the picture: centred at first, at most 200 dp on a
 * side; one finger moves it, two fingers zoom it. While enabled it shows a dashed border;
 * disable() takes the border away and stops the touches, as before a capture.
 */
public class StickerImageViewOne extends FrameLayout {
    private final ImageView imageView;
    private final Paint borderPaint;
    private final ScaleGestureDetector scaleDetector;
    private boolean enabled = true;
    private float lastX, lastY;

    public StickerImageViewOne(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // With adjustViewBounds the caps keep the aspect ratio. For example, at density 2 the cap
        // is 400 px, so a 1000×500 bitmap shows at 400×200.
        imageView.setMaxWidth((int) (200 * density));
        imageView.setMaxHeight((int) (200 * density));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Gravity.CENTER centres the sticker in a FrameLayout parent, and the translations set
        // while dragging are offsets from that centred spot.
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        // Dashes are 8 dp drawn and 4 dp gap, on a 2 dp line.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{8 * density, 4 * density}, 0));
        setWillNotDraw(false);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom is clamped between 0.2 and 5 and applies around the view's pivot. For
                // example, a current 4 times a factor of 1.5 gives 6, which is held at 5.
                float scale = Math.max(0.2f, Math.min(5f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /** No border and no more moving or zooming. */
    public void disable() {
        enabled = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (enabled) {
            // The stroke straddles the rectangle's edge, so insetting by half its width keeps the
            // whole line inside the view's bounds.
            float half = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            // Returning false lets the touch go on to the views below.
            return false;
        }
        // The detector sees every event, including the down, so it can track both pointers of a
        // pinch.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because local coordinates would shift as the
                // view itself moves under the finger.
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Puts this sticker above its siblings, both when drawing and when receiving
                // touches.
                bringToFront();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                }
                // The last position is updated even while scaling, so moving resumes without a
                // jump once the pinch ends.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            default:
                return true;
        }
    }
}
