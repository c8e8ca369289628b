package com.telrania.photoPop.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** A VideoView that can fill the whole space its parent gives it instead of keeping the video's size. */
public class ScalableVideoView extends VideoView {

    public enum DisplayMode { ORIGINAL, FULL_SCREEN }

    private DisplayMode displayMode = DisplayMode.ORIGINAL;

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (displayMode == DisplayMode.FULL_SCREEN) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
