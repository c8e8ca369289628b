package com.telrania.photoPop.application.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the drawing and its overlays. With touch enabled (zoom mode) it takes every touch for its
 * own OnTouchListener (move and pinch); otherwise touches go on to the drawing inside.
 */
public class ContainerLayout extends FrameLayout {

    private boolean touchEnabled;

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableTouch(boolean enable) {
        touchEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // True takes the gesture away from the children, including the drawing.
        return touchEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only when the OnTouchListener did not consume the event; true keeps the
        // gesture's later events coming here.
        return touchEnabled;
    }
}
