package com.telrania.photoPop.splash.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.telrania.photoPop.R;

/**
 * The splash picture: the image set on the view fills it, and a shape (one of the shape or animal
 * masks, picked by pos and isAnimal) is filled through paint's shader over it. SplashShapeActivity
 * puts clearShader (the colour image, SplashShapeActivity.bitmapClear) in the paint in shade mode,
 * over the grey or blurred image, and blurShader (SplashShapeActivity.bitmapBlur) otherwise, over the
 * colour image. One finger moves the shape, two fingers scale it; isChecked draws a white border
 * round it.
 */
public class TouchMeImageView extends AppCompatImageView {

    /** The masks, in the order of SplashShapeActivity's thumbnail lists. */
    private static final int[] SHAPES = {R.drawable.tth01, R.drawable.tth02, R.drawable.tth04, R.drawable.tth03,
            R.drawable.tth05, R.drawable.tth06, R.drawable.tth07, R.drawable.tth08, R.drawable.tth09, R.drawable.tth10,
            R.drawable.tth11, R.drawable.tth12, R.drawable.tth13, R.drawable.tth14, R.drawable.tth15, R.drawable.tth16,
            R.drawable.tth17, R.drawable.tth18, R.drawable.tth19, R.drawable.tth20, R.drawable.tth21, R.drawable.tth22,
            R.drawable.tth23, R.drawable.tth24, R.drawable.tth25, R.drawable.tth26, R.drawable.tth27};
    private static final int[] ANIMALS = {R.drawable.at01, R.drawable.at02, R.drawable.at03, R.drawable.at04,
            R.drawable.at05, R.drawable.at06, R.drawable.at07};
    /** The shape's default size, as a share of the picture's shorter side. */
    private static final float DEFAULT_SIZE = 0.6f;
    private static final float BORDER = 6f;

    public boolean isChecked = false;
    /** true: colour in the shape over the grey picture (clearShader); false: the reverse (blurShader). */
    public boolean shadeMode = true;
    public boolean isAnimal = false;
    public int pos = 0;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Shader clearShader;
    public Shader blurShader;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mask;
    private float centerX = -1, centerY = -1, size = -1;
    private float lastX, lastY, lastSpan;

    public TouchMeImageView(Context context) {
        this(context, null);
    }

    public TouchMeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        borderPaint.setColor(Color.WHITE);
    }

    private float viewWidth() {
        return getWidth() > 0 ? getWidth() : SplashShapeActivity.realWidth;
    }

    private float viewHeight() {
        if (getHeight() > 0) return getHeight();
        return SplashShapeActivity.touchMeImageViewHeight > 0 ? SplashShapeActivity.touchMeImageViewHeight : SplashShapeActivity.realHeight;
    }

    /**
     * (Re)builds both shaders from the activity's current bitmaps, scaled to the view, and the mask
     * of the chosen shape; the shape keeps its place (resetLast puts it back in the middle).
     */
    public void init() {
        float w = viewWidth(), h = viewHeight();
        clearShader = shaderOf(SplashShapeActivity.bitmapClear, w, h);
        blurShader = shaderOf(SplashShapeActivity.bitmapBlur, w, h);
        paint.setShader(shadeMode ? clearShader : blurShader);
        int[] masks = isAnimal ? ANIMALS : SHAPES;
        Bitmap decoded = BitmapFactory.decodeResource(getResources(), masks[Math.max(0, Math.min(pos, masks.length - 1))]);
        mask = decoded == null ? null : decoded.extractAlpha();
        if (size <= 0 || centerX < 0 || centerY < 0) resetLast();
        invalidate();
    }

    /** Puts the shape back in the middle of the picture at its default size. */
    public void resetLast() {
        float w = viewWidth(), h = viewHeight();
        centerX = w / 2f;
        centerY = h / 2f;
        size = Math.min(w, h) * DEFAULT_SIZE;
        invalidate();
    }

    private static Shader shaderOf(Bitmap bitmap, float w, float h) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (w > 0 && h > 0) {
            Matrix matrix = new Matrix();
            matrix.setScale(w / bitmap.getWidth(), h / bitmap.getHeight());
            shader.setLocalMatrix(matrix);
        }
        return shader;
    }

    private RectF shapeRect(float inset) {
        float half = size / 2f;
        float ratio = mask == null ? 1f : (float) mask.getHeight() / mask.getWidth();
        return new RectF(centerX - half - inset, centerY - half * ratio - inset, centerX + half + inset, centerY + half * ratio + inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mask == null || size <= 0 || paint.getShader() == null) return;
        if (isChecked) {
            canvas.drawBitmap(mask, null, shapeRect(BORDER), borderPaint);
        }
        // The mask's alpha cut out of a layer, then the shader painted into what it left.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawBitmap(mask, null, shapeRect(0), maskPaint);
        Paint fill = new Paint(paint);
        fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, getWidth(), getHeight(), fill);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (lastSpan > 0 && span > 0) {
                        size = Math.max(20f, size * span / lastSpan);
                    }
                    lastSpan = span;
                } else {
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                }
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left goes on moving the shape from where it is.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(left);
                lastY = event.getY(left);
                lastSpan = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
