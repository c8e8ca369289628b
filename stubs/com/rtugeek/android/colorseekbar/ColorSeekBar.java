// Stand-in for the colour seek bar library com.rtugeek.android.colorseekbar, which no registry serves.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar running through the colours of an array resource, with a thumb the user drags along it; each move reports
 * the thumb's position (0..maxPosition) and the colour under it. SpiralActivity hides the alpha bar, so none is
 * drawn here and the colours are opaque; the alpha position is only kept and reported.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private int[] colorSeeds = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private int maxPosition = 100;
    private int colorBarPosition;
    private int alphaBarPosition;
    private float barHeight = 2 * dp, thumbHeight = 20 * dp, barMargin = 5 * dp;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        // XML attributes are ignored here; the library reads settings such as the colour seeds and
        // maxPosition from them.
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxPosition(int maxPosition) {
        this.maxPosition = Math.max(1, maxPosition);
        colorBarPosition = Math.min(colorBarPosition, this.maxPosition);
        invalidate();
    }

    /** The bar's colours, from an {@code <array>} or {@code <integer-array>} of colours. */
    public void setColorSeeds(int arrayRes) {
        TypedArray array = getResources().obtainTypedArray(arrayRes);
        int[] seeds = new int[array.length()];
        for (int i = 0; i < seeds.length; i++) {
            seeds[i] = array.getColor(i, Color.BLACK);
        }
        array.recycle();
        if (seeds.length > 0) {
            colorSeeds = seeds.length == 1 ? new int[] {seeds[0], seeds[0]} : seeds;
        }
        invalidate();
    }

    public void setColorBarPosition(int position) {
        colorBarPosition = Math.max(0, Math.min(maxPosition, position));
        invalidate();
    }

    public void setAlphaBarPosition(int position) {
        alphaBarPosition = position;
    }

    /** Only a hidden alpha bar (SpiralActivity's false) is supported: this bar has none to show. */
    public void setShowAlphaBar(boolean show) {
        if (show) {
            throw new UnsupportedOperationException("ColorSeekBar stand-in has no alpha bar");
        }
    }

    /** Bar thickness in dp. */
    public void setBarHeight(float height) {
        barHeight = height * dp;
        requestLayout();
    }

    /** Thumb diameter in dp. */
    public void setThumbHeight(float height) {
        thumbHeight = height * dp;
        requestLayout();
    }

    /** Space around the bar in dp. */
    public void setBarMargin(float margin) {
        barMargin = margin * dp;
        requestLayout();
    }

    /** The colour at the thumb: the seeds blended along the bar. */
    private int color() {
        float at = (float) colorBarPosition / maxPosition * (colorSeeds.length - 1);
        int i = Math.min((int) at, colorSeeds.length - 2);
        float t = at - i;
        int from = colorSeeds[i], to = colorSeeds[i + 1];
        return Color.rgb(Math.round(Color.red(from) + t * (Color.red(to) - Color.red(from))),
                Math.round(Color.green(from) + t * (Color.green(to) - Color.green(from))),
                Math.round(Color.blue(from) + t * (Color.blue(to) - Color.blue(from))));
    }

    private float barLeft() {
        return getPaddingLeft() + barMargin + thumbHeight / 2;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - barMargin - thumbHeight / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop() + (int) (Math.max(barHeight, thumbHeight) + 2 * barMargin) + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = barLeft(), right = barRight();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new LinearGradient(left, 0, right, 0, colorSeeds, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(left, cy - barHeight / 2, right, cy + barHeight / 2, barHeight / 2, barHeight / 2, paint);
        paint.setShader(null);

        float x = left + (right - left) * colorBarPosition / maxPosition;
        paint.setColor(color());
        canvas.drawCircle(x, cy, thumbHeight / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, cy, thumbHeight / 2 - dp, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            float fraction = (event.getX() - barLeft()) / Math.max(1f, barRight() - barLeft());
            int position = Math.round(Math.max(0f, Math.min(1f, fraction)) * maxPosition);
            if (position != colorBarPosition || action == MotionEvent.ACTION_DOWN) {
                colorBarPosition = position;
                invalidate();
                if (listener != null) {
                    listener.onColorChangeListener(colorBarPosition, alphaBarPosition, color());
                }
            }
        }
        return true;
    }
}
