// Stand-in for com.TextSticker, the sticker view library that no registry serves: the view that
// holds the stickers of the collage and effects screens. Written from their calls.
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that draws its stickers over its children, the last added on top. The selected
 * (current) sticker gets a border and the corner icons. A touch on a sticker selects it and
 * brings it to the top; a drag moves it; a touch on an icon goes to the icon's event; a touch
 * elsewhere deselects and goes on to the children. A locked view shows no border or icons and
 * leaves all touches to the children.
 */
public class StickerView extends FrameLayout {
    private static final float ICON_RADIUS_DP = 14;

    /** Told of each step of the user's work on the stickers. */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        /** A touch went down outside every sticker and icon. */
        void onStickerNotClicked();
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    private Sticker currentSticker;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;

    // The touch in progress: on an icon, or on a sticker (touchedSticker), or none of ours.
    private BitmapStickerIcon touchedIcon;
    private Sticker touchedSticker;
    private boolean moved;
    private float downX;
    private float downY;
    private final Matrix downMatrix = new Matrix();
    // The last tap on a sticker, to find a double tap.
    private Sticker tappedSticker;
    private long tapTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_RADIUS_DP,
                getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(iconRadius / 7);
        borderPaint.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public List<BitmapStickerIcon> getIcons() {
        return icons;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = new ArrayList<>(icons);
        invalidate();
    }

    /** A locked view shows no border or icons and takes no touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** A constrained view keeps each dragged sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** The selected sticker, or null. */
    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Adds the sticker on top, centred (a larger one shrunk to fit the view), and selects it. */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        }
        currentSticker = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    private void place(Sticker sticker) {
        float width = Math.max(1, sticker.getWidth());
        float height = Math.max(1, sticker.getHeight());
        float scale = Math.min(1, Math.min(0.8f * getWidth() / width, 0.8f * getHeight() / height));
        sticker.matrix.setTranslate((getWidth() - width) / 2, (getHeight() - height) / 2);
        sticker.matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        sticker.placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Sticker sticker : stickers) {
            if (!sticker.placed) {
                place(sticker);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.drawPlaced(canvas);
        }
        if (currentSticker == null || locked) {
            return;
        }
        float[] c = currentSticker.corners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            int corner = iconCorner(icon);
            icon.draw(canvas, c[corner], c[corner + 1], iconRadius, iconPaint);
        }
    }

    /** Index in corners() of the x of the icon's corner. */
    private static int iconCorner(BitmapStickerIcon icon) {
        return 2 * Math.max(0, Math.min(3, icon.gravity));
    }

    /** At a touch's start: takes it from the children when it lands on an icon or a sticker. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        touchedIcon = null;
        touchedSticker = null;
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        if (currentSticker != null) {
            float[] c = currentSticker.corners();
            for (BitmapStickerIcon icon : icons) {
                int corner = iconCorner(icon);
                if (Math.hypot(x - c[corner], y - c[corner + 1]) <= iconRadius) {
                    touchedIcon = icon;
                    return true;
                }
            }
        }
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                touchedSticker = stickers.get(i);
                return true;
            }
        }
        if (currentSticker != null) {
            currentSticker = null;
            invalidate();
        }
        if (listener != null) {
            listener.onStickerNotClicked();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchedIcon == null && touchedSticker == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                if (touchedSticker != null) {
                    currentSticker = touchedSticker;
                    stickers.remove(touchedSticker);
                    stickers.add(touchedSticker);
                    invalidate();
                    if (listener != null) {
                        listener.onStickerTouchedDown(touchedSticker);
                    }
                }
                if (currentSticker != null) {
                    downMatrix.set(currentSticker.matrix);
                }
                if (touchedIcon != null && touchedIcon.getIconEvent() != null) {
                    touchedIcon.getIconEvent().onActionDown(this, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchedIcon != null) {
                    if (touchedIcon.getIconEvent() != null) {
                        touchedIcon.getIconEvent().onActionMove(this, event);
                    }
                } else {
                    drag(event.getX() - downX, event.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchedIcon != null) {
                    if (touchedIcon.getIconEvent() != null) {
                        touchedIcon.getIconEvent().onActionUp(this, event);
                    }
                } else if (moved) {
                    if (listener != null) {
                        listener.onStickerDragFinished(touchedSticker);
                    }
                } else {
                    tapped(touchedSticker, event);
                }
                touchedIcon = null;
                touchedSticker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchedIcon = null;
                touchedSticker = null;
                break;
            default:
                break;
        }
        return true;
    }

    private void drag(float dx, float dy) {
        if (!moved && Math.hypot(dx, dy) < touchSlop) {
            return;
        }
        moved = true;
        Matrix matrix = touchedSticker.matrix;
        matrix.set(downMatrix);
        matrix.postTranslate(dx, dy);
        if (constrained) {
            float[] center = touchedSticker.center();
            float x = Math.max(0, Math.min(getWidth(), center[0]));
            float y = Math.max(0, Math.min(getHeight(), center[1]));
            matrix.postTranslate(x - center[0], y - center[1]);
        }
        invalidate();
    }

    /** A tap reports a click; a second tap on the same sticker soon after is a double tap too. */
    private void tapped(Sticker sticker, MotionEvent event) {
        if (listener != null) {
            listener.onStickerClicked(sticker);
        }
        if (sticker == tappedSticker
                && event.getDownTime() - tapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            tappedSticker = null;
            if (listener != null) {
                listener.onStickerDoubleTapped(sticker);
            }
        } else {
            tappedSticker = sticker;
            tapTime = event.getEventTime();
        }
    }

    /** For the zoom icon: scales and turns the sticker about its centre as the finger moves. */
    void zoomAndRotateCurrentSticker(float x, float y) {
        if (currentSticker == null) {
            return;
        }
        float[] center = {currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f};
        downMatrix.mapPoints(center);
        float cx = center[0];
        float cy = center[1];
        double startDistance = Math.hypot(downX - cx, downY - cy);
        double distance = Math.hypot(x - cx, y - cy);
        // Below the icon's size the sticker would vanish under its icons.
        if (startDistance < 1 || distance < iconRadius) {
            return;
        }
        float scale = (float) (distance / startDistance);
        double turn = Math.atan2(y - cy, x - cx) - Math.atan2(downY - cy, downX - cx);
        float degrees = (float) Math.toDegrees(turn);
        Matrix matrix = currentSticker.matrix;
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, cx, cy);
        matrix.postRotate(degrees, cx, cy);
        invalidate();
    }

    void zoomFinished() {
        if (currentSticker != null && listener != null) {
            listener.onStickerZoomFinished(currentSticker);
        }
    }

    /** For the delete icon. */
    void removeCurrentSticker() {
        Sticker sticker = currentSticker;
        if (sticker == null) {
            return;
        }
        stickers.remove(sticker);
        currentSticker = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
    }

    /** For the flip icons: mirrors the sticker left to right, or top to bottom. */
    void flipCurrentSticker(boolean horizontally) {
        Sticker sticker = currentSticker;
        if (sticker == null) {
            return;
        }
        if (horizontally) {
            sticker.flippedHorizontally = !sticker.flippedHorizontally;
        } else {
            sticker.flippedVertically = !sticker.flippedVertically;
        }
        invalidate();
        if (listener != null) {
            listener.onStickerFlipped(sticker);
        }
    }
}
