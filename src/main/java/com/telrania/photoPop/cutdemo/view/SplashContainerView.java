/*
 * Wraps a SplashView from an inflated layout together with two image views: a preview showing a
 * small bitmap that SplashView draws into through the canvas handed over here, and a pointer
 * circle that follows the brush. The touch listener shows and places the pointer and moves the
 * preview down or up as the brush nears the top-left or bottom-left corner. setSrcBitmap fits the
 * source image to the screen width and a given height, and most other public methods forward to
 * SplashView when it exists. release frees the bitmaps held by the views and by this class.
 */
package com.telrania.photoPop.cutdemo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrania.photoPop.R;
import com.telrania.photoPop.cutdemo.manual.ScreenInfoUtil;

public class SplashContainerView extends FrameLayout {

    public SplashView mSplashView;
    public Context mContext;
    private Canvas mCanvas;
    private Bitmap mBitmap;
    public NoRecycleImageView mNoRecycleImageView1;
    public NoRecycleImageView mNoRecycleImageView2;
    /**
     * True while a stroke is drawing and the preview and pointer are visible; the slide animations
     * read it when they end to decide whether to hide the preview.
     */
    public boolean previewShown = false;
    /**
     * Height of the drawing area, used both for the bottom-left corner test and for the slide
     * distance.
     */
    public int screenHeight = 500;
    /**
     * False only while the preview is held at the bottom by a slide-down animation.
     */
    public boolean previewAtTop = true;
    /**
     * Pointer diameter in pixels, kept equal to the stroke width by setStrokeWidth and used to
     * center the pointer and test the corners.
     */
    public float brushSize;

    public SplashContainerView(Context context) {
        super(context);
        mContext = context;
        create(context);
    }
    
    public SplashContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        create(context);
    }

    private void create(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.splash_container_view, this, true);

        int previewSize = ScreenInfoUtil.dpToPx(context, 100);
        // Square preview bitmap of 100dp; SplashView draws into it through mCanvas, and the
        // preview view displays it.
        mBitmap = Bitmap.createBitmap(previewSize, previewSize, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        brushSize = 30;
        // Starts as the screen width until setSrcBitmap supplies a height.
        screenHeight = ScreenInfoUtil.getScreenWidth(mContext);
        mSplashView = findViewById(R.id.splashView);
        mNoRecycleImageView2 = findViewById(R.id.pointerView);
        mNoRecycleImageView2.setFromName("ManualCircleView");
        mSplashView.setPreviewCanvas(mCanvas, previewSize);
        mSplashView.setTouchPointListener(new SplashView.TouchPointListener() {
            @Override
            public void onCurrentPointChanged(PointF pt) {
                // A new current point ends any visible preview: clearing the animation drops a
                // fill-after slide, so the preview is back at its layout position, which is why
                // previewAtTop is reset to true.
                previewShown = false;
                mNoRecycleImageView1.clearAnimation();
                mNoRecycleImageView1.setVisibility(View.INVISIBLE);
                mNoRecycleImageView2.setVisibility(View.INVISIBLE);
                if (!previewAtTop){
                    previewAtTop = true;
                }
            }

            @Override
            public void onStrokePointAdded(PointF pt) {
                LayoutParams params = (LayoutParams) mNoRecycleImageView2.getLayoutParams();
                // Margins put the pointer's center on the touch point, e.g. brush 30 at (100,100)
                // gives margins 85,85; this relies on top-left gravity, which hidePointer
                // restores.
                params.leftMargin = (int) (pt.x - brushSize / 2);
                params.topMargin = (int) (pt.y - brushSize / 2);

                if (!previewShown) {
                    previewShown = true;
                    mNoRecycleImageView1.setVisibility(View.VISIBLE);
                    mNoRecycleImageView2.setVisibility(View.VISIBLE);
                }

                //preview move logic
                int h = (int)(100 * getResources().getDisplayMetrics().density + 0.5f) + 50;
                // With h the preview size plus 50 (density 2 gives 200+50=250), the outer test is
                // false only in the bottom-left band. Brush 30 at (100,100) with screenHeight
                // 1000: 85 > 250 fails but 115 < 750 holds, and the inner test (85 ≤ 250 both
                // ways) slides the preview down.
                if(pt.x - brushSize / 2 > h || pt.y + brushSize / 2 < screenHeight - h){
                    if(pt.x - brushSize / 2 <= h && pt.y - brushSize / 2 <= h && previewAtTop){
                        previewAtTop = false;
                        slideDownPreview();
                    }
                }
                else{
                    // The brush is in the bottom-left band, so a preview held at the bottom goes
                    // back to the top.
                    if(!previewAtTop){
                        previewAtTop = true;
                        slideUpPreview();
                    }
                }
                mNoRecycleImageView2.setLayoutParams(params);
            }
        });
        mNoRecycleImageView1 = findViewById(R.id.previewImgView);
        mNoRecycleImageView1.setFromName("ManualPreviewView");
        mNoRecycleImageView1.setImageBitmap(mBitmap);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    public void setSrcBitmap(Bitmap bitmap, Bitmap displayBmp, int h) {
        // Cleared first, so a null or recycled bitmap leaves SplashView empty with scale and
        // screenHeight unchanged.
        mSplashView.setImageBitmap(null, null);
        if (bitmap != null && !bitmap.isRecycled()) {
            mSplashView.setImageBitmap(bitmap, displayBmp);
            screenHeight = h;
            float screenWidth =  ScreenInfoUtil.getScreenWidth(mContext);
            // Shadows the field, which was set just above to the same value.
            float screenHeight = h;
            float scale = screenWidth;
            // Fits by width unless that overflows the height. Width 1080, h 1200, bitmap
            // 2000x3000: 1620 > 1200, so scale becomes 800, then 0.4 below; the translations come
            // to -184 and -360.
            if (bitmap.getHeight() * screenWidth / bitmap.getWidth() > screenHeight){
                scale = bitmap.getWidth() * screenHeight / bitmap.getHeight();
            }
            scale = scale / bitmap.getWidth();
            mSplashView.setDefaultScale(scale);
            mSplashView.setDefaultTranslate
            (
                    (screenWidth - bitmap.getWidth()) / 2f * scale,
                    (screenHeight - bitmap.getHeight()) / 2f * scale
            );

            mSplashView.refreshMatrix();
        }
    }


    public void slideUpPreview() {
        if (mSplashView != null) {
            // Moves from the bottom offset (screenHeight minus 100dp) back to zero; fill-after
            // keeps the end position.
            TranslateAnimation animation = new TranslateAnimation(0, 0, screenHeight - ScreenInfoUtil.dpToPx(mContext, 100),0);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}

                @Override public void onAnimationEnd(Animation animation) {
                    // Hides the preview if the stroke ended while the animation ran.
                    if (!previewShown) {
                        mNoRecycleImageView1.setVisibility(View.INVISIBLE);
                        invalidate();
                    }
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            mNoRecycleImageView1.startAnimation(animation);
        }
    }

    public void slideDownPreview() {
        if (mSplashView != null) {
            // Mirror of slideUpPreview, ending at the bottom offset and kept there by fill-after.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0,  screenHeight - ScreenInfoUtil.dpToPx(mContext, 100));
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}

                @Override public void onAnimationEnd(Animation animation) {
                    if (!previewShown) {
                        mNoRecycleImageView1.setVisibility(View.INVISIBLE);
                        mSplashView.invalidate();
                    }
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            mNoRecycleImageView1.startAnimation(animation);
        }
    }
    
    public void showPointerAtCenter(){
        mNoRecycleImageView2.setVisibility(View.VISIBLE);
        LayoutParams params = (LayoutParams) mNoRecycleImageView2.getLayoutParams();
        // Center gravity with zero margins places the pointer in the middle; hidePointer switches
        // back to top-left so stroke margins work again.
        params.gravity = Gravity.CENTER;
        params.topMargin = 0;
        params.leftMargin = 0;
        mNoRecycleImageView2.setLayoutParams(params);
        mNoRecycleImageView2.requestLayout();
    }

    public void showPointer() { showPointerAtCenter(); }

    public void hidePointer(){
        mNoRecycleImageView2.setVisibility(View.INVISIBLE);
        LayoutParams params = (LayoutParams) mNoRecycleImageView2.getLayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        mNoRecycleImageView2.setLayoutParams(params);
    }
    public void setStrokeWidth(int strokeWidth) {
        if (mSplashView != null) {
            mSplashView.setStrokeWidth(strokeWidth);
            // Size changes are written into the existing params and take effect at the next
            // layout, for instance when onStrokePointAdded calls setLayoutParams.
            mNoRecycleImageView2.getLayoutParams().height = strokeWidth;
            mNoRecycleImageView2.getLayoutParams().width = strokeWidth;
            brushSize = strokeWidth;
        }
    }

    public void setPaintBrushStyle(int style) {
        if (mSplashView != null) {
            mSplashView.setPaintBrushStyle(style);
        }
    }

    public void setMoveMode(boolean moveMode) {
        if (mSplashView != null) {
            mSplashView.setMoveMode(moveMode);
        }
    }

    public void setBlackAndWhiteMode(boolean blackAndWhiteMode) {
        if (mSplashView != null) {
            mSplashView.setBlackAndWhiteMode(blackAndWhiteMode);
        }
    }

    public void setColorMode(int color) {
        if (mSplashView != null) {
            mSplashView.setColorCode(color);
        }
    }

    public void setAddMode(boolean mode){
        if (mSplashView != null) {
            mSplashView.setAddMode(mode);
        }
    }

    public void redo() {
        if (mSplashView != null) {
            mSplashView.redo();
        }
    }

    /**
     * Strokes reach the result bitmap (the mask) in SplashView.onDraw: one pass on a scratch canvas
     * applies any still pending. True when a usable mask is left.
     */
    public boolean generateMask() {
        if (mSplashView == null) return false;
        // The 1x1 bitmap is only a throwaway target for the draw pass; nothing reads it
        // afterwards.
        mSplashView.onDraw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        Bitmap result = mSplashView.getResultBitmap();
        return result != null && !result.isRecycled();
    }

    public Bitmap getResultBitmap() {
        if (mSplashView != null) {
            return mSplashView.getResultBitmap();
        }
        return null;
    }

    public void undo() {
        if (mSplashView != null) {
            mSplashView.undo();
        }
    }

    public void resetTransform() {
        if (mSplashView != null) {
            mSplashView.resetTransform();
        }
    }

    public void resetPosition() { resetTransform(); }

    public void clearStrokes() {
        if (mSplashView != null) {
            mSplashView.clear();
        }
    }
    private void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }
    public void setControlEnableListener(SplashView.ControlStateListener l) {
        if (mSplashView != null) {
            mSplashView.setControlStateListener(l);
        }
    }

    /**
     * recycleResult is handed to SplashView unchanged.
     */
    public void release(boolean recycleResult) {
        recycleImageView(mNoRecycleImageView1);
        recycleImageView(mNoRecycleImageView2);
        if (mSplashView != null) {
            mSplashView.release(recycleResult);
        }

        mCanvas = null;
        // The preview view's bitmap is mBitmap, already recycled by recycleImageView above, so the
        // isRecycled check makes this a no-op in that case.
        recycleBitmap(mBitmap);
    }

    public boolean isDirty() {
        if (mSplashView != null) {
            return mSplashView.isDirty();
        }
        // Reports true when there is no SplashView.
        return true;
    }

    public void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            // The cast throws if the view holds a drawable other than a BitmapDrawable.
            BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
            if (bd != null) {
                imageView.setBackgroundResource(0);
                // Detaching the callback and clearing the image afterwards keeps the view from
                // drawing the bitmap once it is recycled.
                bd.setCallback(null);
                Bitmap bmp = bd.getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
                imageView.setImageBitmap(null);
            }
        }
    }
}
