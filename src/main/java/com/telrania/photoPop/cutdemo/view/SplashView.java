/*
 * Lets the user paint or erase strokes on an overlay bitmap laid over an image, with one-finger
 * drawing, panning, pinch zoom, undo and redo. onTouch turns finger movement into TouchPath
 * strokes in bitmap coordinates and files them in the done, recent and undone lists. onDraw then
 * renders them onto an offscreen result bitmap that starts as a copy of the base bitmap. It draws
 * them piece by piece while a stroke is in progress, replays the recent stroke after a redo, and
 * rebuilds from the base and replays every done stroke after an undo. The screen shows the source
 * with the tinted result on top, through one matrix that the touch mapping also inverts, and can
 * also paint a magnified circular preview around the touch point. Flags such as lastAction,
 * replayAll and touchState carry each touch or undo/redo decision into the next onDraw, and
 * listeners hear only when a state flips.
 */
package com.telrania.photoPop.cutdemo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.telrania.photoPop.R;
import com.telrania.photoPop.cutdemo.manual.TouchPath;

import java.util.ArrayList;

/**
 * Registers itself as its own touch listener in initView, so every gesture on the view goes
 * through onTouch below.
 */
public class SplashView extends AppCompatImageView implements View.OnTouchListener {
    public Paint strokePaint;
    /**
     * These flags mirror what was last reported to controlListener, so each callback fires only
     * when its value actually flips.
     */
    boolean undoAvailable = false, redoAvailable = false, drawingActive = false, translating = false;
    private Paint maskPaint;
    private Paint circleMaskPaint;
    private Paint circleBorderPaint;
    private Paint circlePaint;
    private TouchPointListener touchListener;
    ControlStateListener controlListener;
    /**
     * Set by undo. It makes the next eligible onDraw clear the result back to the base and redraw
     * all of doneStrokes.
     */
    private boolean replayAll = false;
    /**
     * With a limit of 2, adding a stroke that brings recentStrokes to 2 drops the oldest one, so
     * the list holds at most the single latest stroke.
     */
    private int historyLimit = 2;
    /**
     * The stroke being drawn now, or null between gestures. The first qualifying move creates it
     * and ACTION_UP drops it, so the next move starts a new stroke.
     */
    private TouchPath mStrokePath = null;
    /**
     * Holds only the part of the current stroke not yet drawn onto the result canvas. onDraw draws
     * it, resets it and restarts it at currentPoint.
     */
    private TouchPath mSegmentPath = new TouchPath();

    /**
     * Brush width in screen pixels. New strokes store it divided by currentScale, so the on-screen
     * width stays the same at any zoom.
     */
    private int strokeWidth = 30;
    private int defaultStrokeWidth = 30;
    private int previewSize = 10;
    /**
     * 1 means hard edges and 2 means a blurred edge through a BlurMaskFilter. New strokes copy it
     * as their sub mode.
     */
    private int edgeStyle = 1;
    /**
     * Set to 1 on touch down, 2 once a move extends the stroke, and 3 on up. onDraw drops 1 to 0
     * after drawing the preview once, and draws the preview only for 1 or 2.
     */
    private int touchState = 3;
    /**
     * 1 after a redo, 2 after an undo, 0 otherwise. onDraw reads it to choose how to update the
     * result and then resets it to 0.
     */
    private int lastAction = 0;
    /**
     * Copied into each new stroke. 1 draws normally and 2 draws with CLEAR to erase; setAddMode
     * switches it.
     */
    private int pathMode = 1;
    /**
     * Set on a second finger down and cleared only by the next ACTION_DOWN. While it is set, moves
     * never draw and onDraw does no stroke rendering.
     */
    private boolean multiTouch = false;
    /**
     * Set by any stroke change, undo or redo, and cleared only by clear().
     */
    private boolean dirty = false;
    private boolean moveMode = false;
    private boolean blackAndWhite = false;
    private boolean addMode = true;
    private boolean drawEnabled = true;

    Canvas resultCanvas, previewCanvas = null;
    Bitmap sourceBitmap, baseBitmap, resultBitmap, circleBitmap, maskBitmap = null;

     /**
      * Every applied stroke in order. Undo replays this list from the base.
      */
     ArrayList<TouchPath> doneStrokes = new ArrayList();
     /**
      * The strokes a redo pass draws on top of the current result, trimmed by historyLimit.
      */
     ArrayList<TouchPath> recentStrokes = new ArrayList();
     /**
      * Undone strokes kept for redo. Starting a new stroke empties it.
      */
     ArrayList<TouchPath> undoneStrokes = new ArrayList();

    /**
     * Last raw event position in screen coordinates, used for pan and pinch deltas.
     */
    PointF lastRawPoint = new PointF();
    PointF midPoint = new PointF();
    /**
     * Last accepted stroke point in view coordinates. It is also the centre of the preview.
     */
    PointF currentPoint = new PointF();

    Matrix imageMatrix;
    /**
     * The zoom gathered during the current pinch. It is added to scale on the next finger down and
     * stays separate until then so each pinch adds relative steps.
     */
    float scaleOffset = 0;
    float defaultScale = 1;
    float scale = 1;
    float pinchDistance = 0;
    float[] defaultTranslate = new float[]{0,0};
    float[] translate = new float[]{0,0};
    /**
     * The view rectangle mapped through imageMatrix as left, top, right, bottom, which is where
     * the image appears on screen. onTouch inverts this mapping.
     */
    public float[] bounds = new float[4];
    /**
     * The zoom actually applied after clamping, used to convert the brush width into bitmap units.
     */
    float currentScale = 1;
    /**
     * Makes the first onDraw rebuild the matrix when the view's size is known.
     */
    boolean needsInit = true;
    int mColor = getResources().getColor(R.color.android_blue_light);
    int pointerCount = 0;
    Context context;

    /**
     * Callbacks for a host UI. The availability methods fire only on transitions, and
     * onStrokeApplied fires after a replay pass finishes.
     */
    public interface ControlStateListener
    {
        void onUndoStateChanged(boolean undoAvailable);
        void onRedoStateChanged(boolean redoAvailable);
        void onStrokeApplied();
        void onDrawingStateChanged(boolean active);
        void onTranslatingStateChanged(boolean translating);
    }

    public void setControlStateListener(ControlStateListener listener){
        controlListener = listener;
    }

    /**
     * The result bitmap matches the source's size and starts as the base drawn at the origin. A
     * null or recycled source is stored as null, and onDraw then skips all image drawing.
     */
    public void setImageBitmap(Bitmap bitmap, Bitmap base){
        sourceBitmap = bitmap;
        baseBitmap = base;
        if (sourceBitmap != null && sourceBitmap.isRecycled() == false){
            resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            resultCanvas = new Canvas(resultBitmap);
            drawBase(resultCanvas);
        } else {
            sourceBitmap = null;
        }
    }

    /**
     * Restarts the zoom at the given value and drops any pending pinch offset. resetTransform and
     * clear return to this value.
     */
    public void setDefaultScale(float scale){
        defaultScale = scale;
        scaleOffset = 0;
        this.scale = scale;
        refreshMatrix();
        invalidate();
    }

    public void setDefaultTranslate(float x, float y){
        defaultTranslate[0] = x;
        defaultTranslate[1] = y;
        translate[0] = x;
        translate[1] = y;
        refreshMatrix();
    }

    /**
     * Also resizes a stroke in progress, so the change affects the rest of the current drag.
     */
    public void setStrokeWidth(int strokeWidth){
         this.strokeWidth = strokeWidth;
        if (mStrokePath != null){
            mStrokePath.setSize(strokeWidth);
        }
     }


    public SplashView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Sets up the paints, the matrix scale type and the preview ring bitmap. Both constructors
     * call it after super, so the resources and the image matrix are available.
     */
    private void initView() {
        strokePaint = new Paint();
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        this.strokePaint.setAlpha(255);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setStyle(Style.STROKE);
        this.strokePaint.setStrokeJoin(Join.ROUND);
        this.strokePaint.setStrokeCap(Cap.ROUND);

        // DST_IN keeps the existing preview pixels only where the drawn mask is opaque, which
        // crops the magnifier to a circle.
        this.circleMaskPaint = new Paint();
        this.circleMaskPaint.setAntiAlias(true);
        this.circleMaskPaint.setDither(true);
        this.circleMaskPaint.setStyle(Style.FILL);
        this.circleMaskPaint.setStrokeWidth(1.0f);
        this.circleMaskPaint.setColor(Color.WHITE);
        this.circleMaskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        this.circlePaint = new Paint();
        this.circlePaint.setDither(true);
        this.circlePaint.setAntiAlias(true);
        this.circleBorderPaint = new Paint();
        this.circleBorderPaint.setAntiAlias(true);
        this.circleBorderPaint.setStyle(Style.STROKE);
        this.circleBorderPaint.setColor(Color.WHITE);
        this.circleBorderPaint.setStrokeWidth(5.0f);

        // Tints the selected area with a translucent colour derived from its alpha
        this.maskPaint = new Paint();
        // Used by onDraw and the preview to tint the result bitmap over the source. It works only
        // from each pixel's alpha, so the colour of the result bitmap does not matter.
        this.maskPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                0.0F, 0.0F, 0.0F, 0.957F, 0.0F,
                0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
                0.0F, 0.0F, 0.0F, 0.69F, 0.0F,
                0.0F, 0.0F, 0.0F, 0.5F, 0.0F
        })));
        this.maskPaint.setAntiAlias(true);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        setScaleType(ImageView.ScaleType.MATRIX);
        // The ring image that onDraw draws around the magnifier. release recycles it.
        this.circleBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.splash_circle);

        // onDraw draws the bitmaps through this same matrix object, and applyTransform rewrites it
        // on every zoom or pan.
        this.imageMatrix = getImageMatrix();
    }

    /**
     * The canvas onDraw paints the magnifier into while touchState is 1 or 2 and a touch listener
     * is set.
     */
    public void setPreviewCanvas(Canvas previewCanvas, int previewSize) {
        this.previewCanvas = previewCanvas;
        this.previewSize = previewSize;
    }

    public void setTouchPointListener(TouchPointListener tpl) {
        this.touchListener = tpl;
    }

     public Bitmap getResultBitmap(){
         return resultBitmap;
     }

     /**
      * Moves the newest undone stroke back onto doneStrokes. It then sets lastAction to 1 so
      * onDraw paints just that stroke on top of the result, with no full rebuild.
      */
     public void redo(){
         if (undoneStrokes.size() > 0){
             doneStrokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
             recentStrokes.add(doneStrokes.get(doneStrokes.size() - 1));
             // The list briefly grows to 2 here and drops the older entry, so it keeps only the
             // stroke being redone.
             if (recentStrokes.size() >= historyLimit){
                 recentStrokes.remove(0);
             }
             lastAction = 1;
             if (undoneStrokes.size() == 0) {
                 redoAvailable = false;
                 if (controlListener != null) {
                     controlListener.onRedoStateChanged(false);
                 }
             }
             if (undoAvailable == false){
                 undoAvailable = true;
                 if (controlListener != null) {
                     controlListener.onUndoStateChanged(true);
                 }
             }
             dirty = true;
             invalidate();
         }
     }

     /**
      * Pixels cannot be un-drawn, so this only moves the stroke to undoneStrokes and sets
      * replayAll. The next onDraw rebuilds the result from the remaining strokes.
      */
     public void undo(){
         if (doneStrokes.size() > 0){
             undoneStrokes.add(doneStrokes.remove(doneStrokes.size() - 1));
             if (recentStrokes.size() > 0) {
                 recentStrokes.remove(recentStrokes.size() - 1);
             }
             replayAll = true;
             lastAction = 2;
             // Drops any segment not yet drawn so the rebuild does not add part of the removed
             // stroke again.
             mSegmentPath.reset();
             if (redoAvailable == false) {
                 redoAvailable = true;
                 if (controlListener != null) {
                     controlListener.onRedoStateChanged(true);
                 }
             }
             if (doneStrokes.size() == 0) {
                 undoAvailable = false;
                 if (controlListener != null) {
                     controlListener.onUndoStateChanged(false);
                 }
             }

             dirty = true;
             invalidate();
         }
     }

     /**
      * Returns to the default pan and zoom without touching strokes and ends the panning state.
      */
     public void resetTransform(){
         this.translate[0] = this.defaultTranslate[0];
         this.translate[1] = this.defaultTranslate[1];
         scaleOffset = 0;
         scale = defaultScale;
         refreshMatrix();
         invalidate();
         if (translating){
             translating = false;
             if (controlListener != null){
                 controlListener.onTranslatingStateChanged(false);
             }
         }
     }

     /**
      * Empties all stroke history, restores the default transform and repaints the base onto the
      * result canvas. It then reports every active state as off.
      */
     public void clear(){
         doneStrokes.clear();
         undoneStrokes.clear();
         recentStrokes.clear();
         // Forgets the stroke in progress, so a move in the same gesture starts a fresh stroke.
         mStrokePath = null;
         this.translate[0] = this.defaultTranslate[0];
         this.translate[1] = this.defaultTranslate[1];
         scaleOffset = 0;
         scale = defaultScale;
         if (sourceBitmap != null && sourceBitmap.isRecycled() == false){
             drawBase(resultCanvas);
         }
         refreshMatrix();
         invalidate();
         if (undoAvailable){
             undoAvailable = false;
             if (controlListener != null){
                 controlListener.onUndoStateChanged(false);
             }
         }
         if (redoAvailable){
             redoAvailable = false;
             if (controlListener != null){
                 controlListener.onRedoStateChanged(false);
             }
         }
         if (drawingActive){
             drawingActive = false;
             if (controlListener != null){
                 controlListener.onDrawingStateChanged(false);
             }
         }
         if (translating){
             translating = false;
             if (controlListener != null){
                 controlListener.onTranslatingStateChanged(false);
             }
         }
         // Cleared back to the base, the view holds no unsaved changes.
         dirty = false;
     }

    public void setColorCode(int color){
        mColor = color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A failure in the image view's own drawing is printed and the overlay is still drawn.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if(drawEnabled) {
            try {
                if (blackAndWhite) {
                    canvas.drawColor(Color.BLACK);
                } else {
                    canvas.drawColor(Color.TRANSPARENT);
                }

                // The first draw happens after layout, so getWidth and getHeight used by
                // refreshMatrix now hold the laid-out size.
                if (needsInit) {
                    needsInit = false;
                    refreshMatrix();
                }
                if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                    // Recreates the result if release or another owner recycled it. The new result
                    // shows only the base, and earlier strokes are not replayed into it.
                    if (resultBitmap == null || resultBitmap.isRecycled()) {
                        resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        resultCanvas = new Canvas(resultBitmap);
                        drawBase(resultCanvas);
                    }
                    if (resultBitmap != null && !resultBitmap.isRecycled()) {
                        // Stroke rendering waits while pinching or panning. lastAction and
                        // replayAll stay pending until a later draw outside those modes.
                        if (!multiTouch && !moveMode) {
                            ArrayList<TouchPath> strokes = this.recentStrokes;
                            // Each replayed stroke switches the paint to its own edge style, and
                            // this saved value restores the user's choice afterwards.
                            int prevEdgeStyle = this.edgeStyle;
                            // After an undo the result canvas is rebuilt from the base and every
                            // remaining stroke is replayed in order, because a removed stroke
                            // cannot be subtracted from pixels already drawn.
                            if (replayAll) {
                                drawBase(resultCanvas);
                                for (TouchPath path : doneStrokes) {
                                    if (path != null && !path.isEmpty()) {
                                        int edgeStyle = path.getSubMode();
                                        this.setPaintEdgeStyle(edgeStyle);
                                        if (edgeStyle == 2) {
                                            // Blurred strokes are drawn 5 units thinner with a
                                            // floor of 1. A size of 15 draws at 10, and a size of
                                            // 4 would give -1 and draws at 1.
                                            float width = path.getSize() - 5.0f;
                                            if (width < 1.0f) {
                                                width = 1.0f;
                                            }
                                            strokePaint.setStrokeWidth(width);
                                        } else {
                                            strokePaint.setStrokeWidth(path.getSize());
                                        }
                                        // Mode 1 paints and any other mode erases with CLEAR, so
                                        // erasing strokes replay as erasing.
                                        if (path.getMode() == 1) {
                                            strokePaint.setXfermode(null);
                                        } else {
                                            strokePaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
                                        }
                                        resultCanvas.drawPath(path, strokePaint);
                                    }
                                }
                                // Restores the transfer mode for the current add or erase setting,
                                // because the segment branch draws with whatever mode the paint
                                // already holds.
                                if (addMode){
                                    strokePaint.setXfermode(null);
                                } else {
                                    strokePaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
                                }
                                // Only an undo ends replay mode here; on other passes with the flag
                                // still set the whole history is replayed again.
                                if (lastAction == 2){
                                    replayAll = false;
                                }
                                if (controlListener != null){
                                    controlListener.onStrokeApplied();
                                }
                            } else if (lastAction == 1) {
                                for (TouchPath path : strokes) {
                                    if (path != null && !path.isEmpty()) {
                                        int edgeStyle = path.getSubMode();
                                        setPaintEdgeStyle(edgeStyle);
                                        if (edgeStyle == 2) {
                                            float width = path.getSize() - 5.0f;
                                            if (width < 1.0f) {
                                                width = 1.0f;
                                            }
                                            this.strokePaint.setStrokeWidth(width);
                                        } else {
                                            this.strokePaint.setStrokeWidth(path.getSize());
                                        }
                                        if (path.getMode() == 1) {
                                            this.strokePaint.setXfermode(null);
                                        } else {
                                            this.strokePaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
                                        }
                                        this.resultCanvas.drawPath(path, this.strokePaint);
                                    }
                                }
                                if (addMode){
                                    strokePaint.setXfermode(null);
                                } else {
                                    strokePaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
                                }
                                if (controlListener != null){
                                    controlListener.onStrokeApplied();
                                }
                            } else {
                                // Normal drawing adds only the new piece of the current stroke.
                                // Both paths must be non-empty, which skips frames with no new
                                // movement.
                                if (this.mSegmentPath != null && !this.mSegmentPath.isEmpty() && this.mStrokePath != null && !this.mStrokePath.isEmpty()) {
                                    int edgeStyle = this.mStrokePath.getSubMode();
                                    setPaintEdgeStyle(edgeStyle);
                                    if (edgeStyle == 2) {
                                        float width = this.mStrokePath.getSize() - 5.0f;
                                        if (width < 1.0f) {
                                            width = 1.0f;
                                        }
                                        this.strokePaint.setStrokeWidth(width);
                                    } else {
                                        this.strokePaint.setStrokeWidth(this.mStrokePath.getSize());
                                    }
                                    this.resultCanvas.drawPath(this.mSegmentPath, this.strokePaint);
                                    this.mSegmentPath.reset();
                                    // Restarting at currentPoint makes the next segment join the
                                    // one just drawn without a gap.
                                    this.mSegmentPath.moveTo(this.currentPoint.x, this.currentPoint.y);
                                }
                            }
                            lastAction = 0;
                            // Applied only after the redraw, so the next new stroke gets the style
                            // the user picked and not that of the last replayed stroke.
                            setPaintEdgeStyle(prevEdgeStyle);
                        }
                        // Black-and-white mode shows the result bitmap alone, unfiltered, on a
                        // black background. Otherwise the source is shown with the tinted result
                        // on top.
                        if (this.blackAndWhite) {
                            canvas.drawBitmap(this.resultBitmap, this.imageMatrix, null);
                        } else {
                            canvas.drawBitmap(this.sourceBitmap, this.imageMatrix, null);
                            canvas.drawBitmap(this.resultBitmap, this.imageMatrix, this.maskPaint);
                        }
                        if (this.touchListener != null) {
                            if ((this.touchState == 1 || this.touchState == 2) && this.previewCanvas != null) {
                                TouchPath path = this.mStrokePath;
                                // Between strokes the preview falls back to the last done stroke's
                                // size. With no strokes at all, onDraw returns here, after the
                                // main image is already drawn.
                                if (path == null || path.isEmpty()) {
                                    if (this.doneStrokes.size() > 0) {
                                        path = this.doneStrokes.get(this.doneStrokes.size() - 1);
                                    } else {
                                        return;
                                    }
                                }
                                if (this.previewCanvas != null) {
                                    float previewCanvasWidth = this.previewCanvas.getWidth();
                                    // The source square is the stroke size as a percentage of the
                                    // preview width. A size of 30 on a 300-wide preview gives a
                                    // 90-pixel square, enlarged to fill the whole preview.
                                    int previewRect = (int) ((path.getSize() / 100.0f) * previewCanvasWidth);
                                    int previewSize = 100;
                                    // A square wider than the bitmap is capped to the bitmap's
                                    // side, and previewSize is raised to match. A 600 square on a
                                    // 400-wide bitmap gives previewSize 150 and a 400 square.
                                    if (previewRect > this.sourceBitmap.getWidth()) {
                                        previewSize = (previewRect * 100) / this.sourceBitmap.getWidth();
                                        previewRect = this.sourceBitmap.getWidth();
                                    } else if (previewRect > this.sourceBitmap.getHeight()) {
                                        previewSize = (previewRect * 100) / this.sourceBitmap.getHeight();
                                        previewRect = this.sourceBitmap.getHeight();
                                    }
                                    this.previewCanvas.drawColor(Color.BLACK);
                                    // A square centred on currentPoint in bitmap coordinates. Near
                                    // an edge it reaches past the bitmap.
                                    Rect srcRect = new Rect((int) (this.currentPoint.x - (previewRect / 2.0f)), (int) (this.currentPoint.y - (previewRect / 2.0f)), (int) (this.currentPoint.x + (previewRect / 2.0f)), (int) (this.currentPoint.y + (previewRect / 2.0f)));
                                    Rect destRect = new Rect(0, 0, this.previewCanvas.getWidth(), this.previewCanvas.getHeight());
                                    this.previewCanvas.drawBitmap(this.sourceBitmap, srcRect, destRect, null);
                                    this.previewCanvas.drawBitmap(this.resultBitmap, srcRect, destRect, this.maskPaint);
                                    if (!(this.circleBitmap == null || this.circleBitmap.isRecycled())) {
                                        // The same values are used for both axes, so the ring is
                                        // centred only on a square preview. With previewSize 100
                                        // on a 300-wide preview, it spans 100 to 200.
                                        int pRight = (int) ((previewSize + previewCanvasWidth) / 2.0f);
                                        int pLeft = (int) ((previewCanvasWidth - previewSize) / 2.0f);
                                        this.previewCanvas.drawBitmap(this.circleBitmap, new Rect(0, 0, this.circleBitmap.getWidth(), this.circleBitmap.getHeight()), new Rect(pLeft, pLeft, pRight, pRight), this.circlePaint);
                                    }
                                    // The mask is a width-by-width bitmap with an opaque white
                                    // disc of radius width/2 - 1. It is rebuilt when missing or
                                    // recycled, or when this size test fails.
                                    if (this.maskBitmap == null || this.maskBitmap.isRecycled() || this.circleBitmap.getWidth() != ((int) previewCanvasWidth)) {
                                        recycleBitmap(this.maskBitmap);
                                        this.maskBitmap = Bitmap.createBitmap((int) previewCanvasWidth, (int) previewCanvasWidth, Config.ARGB_4444);
                                        Canvas innerCanvas = new Canvas(this.maskBitmap);
                                        innerCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
                                        Paint p = new Paint();
                                        p.setStyle(Style.FILL);
                                        p.setColor(Color.WHITE);
                                        innerCanvas.drawCircle(previewCanvasWidth / 2.0f, previewCanvasWidth / 2.0f, (previewCanvasWidth / 2.0f) - 1.0f, p);
                                    }
                                    // Drawn with the DST_IN paint, the disc keeps only the pixels
                                    // inside the circle, and a 5-pixel white ring is then stroked
                                    // just inside the edge.
                                    this.previewCanvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, this.circleMaskPaint);
                                    this.previewCanvas.drawCircle(previewCanvasWidth / 2.0f, previewCanvasWidth / 2.0f, (previewCanvasWidth / 2.0f) - 3.0f, this.circleBorderPaint);
                                }
                                // A plain touch with no movement shows the preview for one frame
                                // only. Once moves set the state to 2, the preview keeps updating.
                                if (this.touchState == 1) {
                                    this.touchState = 0;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Sets the point halfway between the first two pointers. The caller must ensure at least two
     * pointers exist.
     */
    private void computeMidpoint(PointF point, MotionEvent event) {
        point.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
    }

    /**
     * Straight-line distance between the first two pointers, used as the pinch size.
     */
    private float computeSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        FaruckAdjustMaskActivity.maskApplied=true;
        float currentX, currentY, lastX, lastY;
        int pc = event.getPointerCount();
        // Map the touch position from the transformed image bounds back to view coordinates
        currentX = ((event.getX() - bounds[0]) / (bounds[2] - bounds[0])) * getWidth();
        // With a 1000-wide view zoomed 2x about its centre, bounds span -500 to 1500. A touch at
        // screen x 0 then maps to (0 + 500) / 2000 × 1000 = 250.
        currentY = ((event.getY() - bounds[1]) / (bounds[3] - bounds[1])) * getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Folds the previous pinch's zoom into the base scale before a new gesture starts.
                scale += scaleOffset;
                touchState = 1;
                this.multiTouch = false;
                lastRawPoint.set(event.getX(), event.getY());
                currentPoint.set(currentX, currentY);
                scaleOffset = 0;
                // Move events with a different pointer count are ignored once, until this count
                // catches up.
                pointerCount = 1;
                refreshMatrix();
                break;
            case MotionEvent.ACTION_UP:
                this.mStrokePath = null;
                touchState = 3;
                lastRawPoint.set(event.getX(), event.getY());
                if (this.touchListener != null){
                    this.touchListener.onCurrentPointChanged(currentPoint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move after the pointer count changes only resyncs the count, so a jump
                // between finger sets is not drawn as a stroke.
                if (this.pointerCount != pc){
                    pointerCount = pc;
                    break;
                }
                if (!this.multiTouch) {
                    if (!moveMode) {
                        if (mStrokePath == null) {
                            mStrokePath = new TouchPath();
                            mStrokePath.reset();
                            // Starting a new stroke discards the redo history, and the redo
                            // callback below reports that.
                            undoneStrokes.clear();

                            mStrokePath.setMode(pathMode);
                            mStrokePath.setSubMode(edgeStyle);
                            // Stored in bitmap units. A 30-pixel brush at zoom 2 gives size 15,
                            // which draws 30 pixels wide on screen.
                            mStrokePath.setSize(this.strokeWidth / currentScale);
                            recentStrokes.add(mStrokePath);
                            doneStrokes.add(mStrokePath);
                            // Trims recentStrokes to the newest stroke, as redo does.
                            if (recentStrokes.size() >= historyLimit){
                                recentStrokes.remove(0);
                            }
                            mSegmentPath.reset();
                            mSegmentPath.moveTo(currentX, currentY);
                            mStrokePath.moveTo(currentX, currentY);
                            if (redoAvailable){
                                redoAvailable = false;
                                if (controlListener != null) {
                                    controlListener.onRedoStateChanged(false);
                                }
                            }
                            if (drawingActive == false){
                                drawingActive = true;
                                if (controlListener != null) {
                                    controlListener.onDrawingStateChanged(true);
                                }
                            }
                            if (undoAvailable == false){
                                undoAvailable = true;
                                if (controlListener != null) {
                                    controlListener.onUndoStateChanged(true);
                                }
                            }

                            refreshMatrix();
                        }
                        float dy = Math.abs(currentPoint.y - currentY);
                        // Moves shorter than 3 pixels on both axes are not drawn, but they still
                        // reach addPoints below.
                        if (Math.abs(currentPoint.x - currentX) >= 3.0f || dy >= 3.0f) {
                            if (this.touchListener != null) {
                                touchListener.onStrokePointAdded(new PointF(event.getX(), event.getY()));
                            }
                            // The curve's control point is halfway between the last point and this
                            // one, ending at this point. The same curve goes into the whole stroke
                            // and the pending segment.
                            lastX = (currentPoint.x + currentX) / 2.0f;
                            lastY = (currentPoint.y + currentY) / 2.0f;
                            mSegmentPath.quadTo(lastX, lastY, currentX, currentY);
                            mStrokePath.quadTo(lastX, lastY, currentX, currentY);
                            touchState = 2;
                            lastRawPoint.set(event.getX(), event.getY());
                            currentPoint.set(currentX, currentY);
                            dirty = true;
                            invalidate();
                        }
                        mSegmentPath.addPoints(currentX, currentY);
                    } else {
                        // Move mode pans by the raw finger delta in screen pixels, independent of
                        // zoom.
                        float deltaX = event.getX() - lastRawPoint.x;
                        float deltaY = event.getY() - lastRawPoint.y;
                        translate[0] += deltaX;
                        translate[1] += deltaY;
                        lastRawPoint.set(event.getX(), event.getY());
                        refreshMatrix();
                        if (drawingActive == false) {
                            drawingActive = true;
                            if (controlListener != null) {
                                controlListener.onDrawingStateChanged(true);
                            }
                        }
                        if (translating == false) {
                            translating = true;
                            if (controlListener != null) {
                                controlListener.onTranslatingStateChanged(true);
                            }
                        }

                        invalidate();
                    }
                } else {
                    // While multiTouch is set, moves only report the point. A lone remaining
                    // finger does nothing until it lifts and touches again.
                    if (this.touchListener != null){
                        this.touchListener.onCurrentPointChanged(currentPoint);
                    }
                    if (pc > 1) {
                        // A zero distance marks a new pinch, so the first move only sets the
                        // baseline and adds no zoom.
                        if (this.pinchDistance == 0.0f) {
                            this.pinchDistance = computeSpacing(event);
                            lastRawPoint.set(event.getX(), event.getY());
                        }
                        float distance = computeSpacing(event);
                        // Each move adds the relative change. Going from 200 to 220 pixels apart
                        // adds 0.1 to scaleOffset.
                        scaleOffset += (distance / this.pinchDistance) - 1.0f;
                        pinchDistance = distance;
                        // The pinch also pans by the movement of the first pointer.
                        translate[0] += event.getX() - lastRawPoint.x;
                        translate[1] += event.getY() - lastRawPoint.y;
                        lastRawPoint.set(event.getX(), event.getY());
                        refreshMatrix();
                        if (drawingActive == false) {
                            drawingActive = true;
                            if (controlListener != null) {
                                controlListener.onDrawingStateChanged(true);
                            }
                        }
                        if (translating == false) {
                            translating = true;
                            if (controlListener != null) {
                                controlListener.onTranslatingStateChanged(true);
                            }
                        }
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch mode, keeps the zoom so far in the scale and
                // resets the pinch baseline; strokes are not drawn until the next first touch.
                if (pc >= 1) {
                    this.multiTouch = true;
                    scale += scaleOffset;
                    scaleOffset = 0.0f;
                    pinchDistance = 0.0f;
                    computeMidpoint(this.midPoint, event);
                    pointerCount = pc;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (this.touchListener != null){
                    this.touchListener.onCurrentPointChanged(currentPoint);
                }
                touchState = 3;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Rebuilds the matrix with the zoom centred on the view's middle.
     */
    public void refreshMatrix(){
        applyTransform(true, 0, 0);
    }

    /**
     * Clamps the zoom, sets scale about the centre or a given pivot, adds the pan, and recomputes
     * bounds and currentScale from the result.
     */
    public void applyTransform(boolean centerPivot, float pivotX, float pivotY){
        bounds[0] = 0;
        bounds[1] = 0;
        bounds[2] = getWidth();
        bounds[3] = getHeight();

        float s = scale + scaleOffset;
        // A zoom outside 0.5 to 10 is clamped and folded into scale, discarding the pinch offset.
        // Scale 1 with offset -0.7 gives 0.3, which becomes 0.5 with offset 0.
        if (s < 0.5f){
            s = 0.5f;
            scaleOffset = 0;
            scale = s;
        }
        if (s > 10f){
            s = 10f;
            scaleOffset = 0;
            scale = s;
        }

        if (centerPivot) {
            imageMatrix.setScale(s, s, bounds[2] / 2.0F, bounds[3] / 2.0F);
        } else {
            imageMatrix.setScale(s, s, pivotX, pivotY);
        }

        imageMatrix.postTranslate(translate[0], translate[1]);
        // Maps the two corners in place, turning bounds into the on-screen rectangle that onTouch
        // divides by.
        imageMatrix.mapPoints(bounds);

        currentScale = s;
    }

    /**
     * Styles 1 and 3 give blurred edges and any other value gives hard edges. This sets the field
     * directly and replaces the mask filter every time.
     */
    public void setPaintBrushStyle(int style) {
        if (style == 1 || style == 3) {
            edgeStyle = 2;
            this.strokePaint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL));
            return;
        }
        edgeStyle = 1;
        this.strokePaint.setMaskFilter(null);
    }

    /**
     * Does nothing if the style is unchanged. A value other than 1 or 2 is stored without changing
     * the mask filter.
     */
    public void setPaintEdgeStyle(int style) {
        if (this.edgeStyle != style) {
            if (style == 1) {
                this.strokePaint.setMaskFilter(null);
            } else if (style == 2) {
                this.strokePaint.setMaskFilter(new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL));
            }
            this.edgeStyle = style;
        }
    }

    /**
     * Clears the canvas and copies the base at its origin at full size. With no usable base, the
     * canvas is left untouched.
     */
    private void drawBase(Canvas c){
        if (baseBitmap != null && !baseBitmap.isRecycled()){
            c.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            c.drawBitmap(this.baseBitmap, 0, 0, null);
        }
    }

    private void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    public boolean isDirty(){
        return dirty;
    }

    /**
     * Stops all overlay drawing and drops the bitmaps and canvases. After this, the view draws no
     * overlay until drawEnabled is set again.
     */
    public void release(boolean recycleResult){
        drawEnabled = false;
        sourceBitmap = null;
        baseBitmap = null;
        mStrokePath = null;
        resultCanvas = null;
        previewCanvas = null;
        // The result bitmap is recycled only when asked; otherwise the reference is just
        // dropped, leaving it usable by whoever got it from getResultBitmap.
        if (recycleResult) {
            recycleBitmap(resultBitmap);
        }
        resultBitmap = null;
        // The ring bitmap is always recycled, so the preview ring is not drawn again after
        // release.
        recycleBitmap(circleBitmap);
        if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
        }
        this.maskBitmap = null;
    }

    /**
     * Switches one-finger drags between drawing and panning. A stroke already in progress keeps
     * its path until the finger lifts.
     */
    public void setMoveMode(boolean mode){
        moveMode = mode;
    }

    public void setBlackAndWhiteMode(boolean blackAndWhite){
        this.blackAndWhite = blackAndWhite;
        invalidate();
    }

    /**
     * Sets both the mode stamped on new strokes and the paint used for live segments. Erasing uses
     * CLEAR, which makes result pixels transparent.
     */
    public void setAddMode(boolean addMode){
        this.addMode = addMode;
        if (addMode){
            pathMode = 1;
            strokePaint.setXfermode(null);
        } else {
            strokePaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
            pathMode = 2;
        }
    }

    /**
     * Callbacks about touch positions. onStrokePointAdded receives raw screen coordinates, while
     * onCurrentPointChanged receives the view-space currentPoint.
     */
    public interface TouchPointListener {
        void onCurrentPointChanged(PointF pointF);

        void onStrokePointAdded(PointF pointF);
    }
}
