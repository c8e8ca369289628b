// Stand-in for the colour picker library com.flask.colorpicker, which no registry serves: the colour wheel view.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of colour dots in {@code density} rings, white at the centre to full saturation at the rim with the hue
 * going round, and under it a brightness bar from black to the chosen hue. Touching a dot or the bar picks.
 */
public class ColorPickerView extends View {

    /**
     * Only CIRCLE is defined here, while the library's enum also has FLOWER. This view never reads
     * the type and always draws the same dot wheel.
     */
    public enum WHEEL_TYPE { CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 0f, 1f};
    private final float dp = getResources().getDisplayMetrics().density;
    private int density = 10;

    public ColorPickerView(Context context) {
        super(context);
        int padding = (int) (16 * dp);
        setPadding(padding, padding, padding, padding);
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    public void setInitialColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(hsv);
    }

    private float wheelSize() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private float ringStep() {
        return wheelSize() / 2 / (density - 0.55f);
    }

    private static int dotsOnRing(int ring) {
        return ring == 0 ? 1 : Math.round((float) (2 * Math.PI * ring));
    }

    private float barTop() {
        return getPaddingTop() + wheelSize() + 16 * dp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (300 * dp) : MeasureSpec.getSize(widthMeasureSpec);
        int wheel = width - getPaddingLeft() - getPaddingRight();
        int height = getPaddingTop() + wheel + (int) (40 * dp) + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = ringStep();
        float cx = getPaddingLeft() + wheelSize() / 2, cy = getPaddingTop() + wheelSize() / 2;
        float[] dot = {0f, 0f, hsv[2]};
        paint.setStyle(Paint.Style.FILL);
        for (int ring = 0; ring < density; ring++) {
            int dots = dotsOnRing(ring);
            for (int k = 0; k < dots; k++) {
                double angle = 2 * Math.PI * k / dots;
                dot[0] = 360f * k / dots;
                dot[1] = ring / (density - 1f);
                paint.setColor(Color.HSVToColor(dot));
                canvas.drawCircle(cx + (float) (ring * step * Math.cos(angle)),
                        cy + (float) (ring * step * Math.sin(angle)), 0.45f * step, paint);
            }
        }
        float left = getPaddingLeft(), right = left + wheelSize(), top = barTop(), bottom = top + 24 * dp;
        paint.setShader(new LinearGradient(left, 0, right, 0, Color.BLACK,
                Color.HSVToColor(new float[] {hsv[0], hsv[1], 1f}), Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setShader(null);

        // Marks: a ring round the picked dot and a line at the picked brightness.
        int ring = Math.round(hsv[1] * (density - 1));
        int dots = dotsOnRing(ring);
        double angle = 2 * Math.PI * (Math.round(hsv[0] / 360f * dots) % dots) / dots;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * dp);
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) (ring * step * Math.cos(angle)),
                cy + (float) (ring * step * Math.sin(angle)), 0.5f * step, paint);
        float x = left + hsv[2] * wheelSize();
        canvas.drawRect(x - 2 * dp, top, x + 2 * dp, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN && event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return true;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getY() >= barTop() - 8 * dp) {
            hsv[2] = Math.max(0f, Math.min(1f, (event.getX() - getPaddingLeft()) / wheelSize()));
        } else {
            float dx = event.getX() - getPaddingLeft() - wheelSize() / 2;
            float dy = event.getY() - getPaddingTop() - wheelSize() / 2;
            int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / ringStep()));
            int dots = dotsOnRing(ring);
            double degrees = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
            hsv[0] = 360f * (Math.round(degrees / 360 * dots) % dots) / dots;
            hsv[1] = ring / (density - 1f);
        }
        invalidate();
        return true;
    }
}
