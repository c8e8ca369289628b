package com.telrania.photoPop.multitouch;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger and zooms it with two (pinch), about its centre.
 * Finger positions are taken in the parent's coordinates, so the view's own movement and scale do
 * not feed back into the gesture.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10f;

    private float lastX, lastY;
    private float lastSpacing;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                startDrag(view, event, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpacing = spacing(view, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float spacing = spacing(view, event);
                    if (lastSpacing > 0f && spacing > 0f) {
                        float scale = clamp(view.getScaleX() * spacing / lastSpacing);
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    lastSpacing = spacing;
                } else {
                    int index = event.findPointerIndex(activePointerId);
                    if (index >= 0) {
                        float[] p = inParent(view, event.getX(index), event.getY(index));
                        view.setTranslationX(view.getTranslationX() + p[0] - lastX);
                        view.setTranslationY(view.getTranslationY() + p[1] - lastY);
                        lastX = p[0];
                        lastY = p[1];
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The finger left over keeps dragging from where it is.
                int up = event.getActionIndex();
                int keep = up == 0 ? 1 : 0;
                activePointerId = event.getPointerId(keep);
                startDrag(view, event, keep);
                lastSpacing = 0f;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                lastSpacing = 0f;
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(View view, MotionEvent event, int index) {
        float[] p = inParent(view, event.getX(index), event.getY(index));
        lastX = p[0];
        lastY = p[1];
    }

    private static float clamp(float scale) {
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
    }

    private static float spacing(View view, MotionEvent event) {
        float[] a = inParent(view, event.getX(0), event.getY(0));
        float[] b = inParent(view, event.getX(1), event.getY(1));
        return (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    /** A point in the view's coordinates, in its parent's (its move and scale applied). */
    private static float[] inParent(View view, float x, float y) {
        float[] point = {x, y};
        Matrix matrix = view.getMatrix();
        matrix.mapPoints(point);
        point[0] += view.getLeft();
        point[1] += view.getTop();
        return point;
    }
}
