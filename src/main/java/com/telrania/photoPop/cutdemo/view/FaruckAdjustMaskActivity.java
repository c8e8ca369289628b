/*
 * Lets the user paint a mask over a photo in a full-screen editor, then either returns the result
 * to the caller or opens a follow-up screen. The photo and mask are held in the static fields
 * mOriginal and mMask, so they outlive the activity. onDestroy recycles them only while
 * shouldRecycle is true, and each exit that keeps the result sets it false first. onCreate reads
 * the intent, sizes the drawing area, wires the controls in initUi and then calls loadImage.
 * loadImage binds the bitmaps to SplashContainerView, creating a blank mask, reading a saved one
 * from disk or handing off to ensureMask. Toolbar buttons drive the view's add, subtract, move,
 * undo, redo and reset actions, and the view reports which of these apply through its
 * ControlStateListener.
 */
package com.telrania.photoPop.cutdemo.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telrania.photoPop.R;
import com.telrania.photoPop.cutdemo.manual.AsyncBitmapCropPool;
import com.telrania.photoPop.cutdemo.manual.EffectUtils;
import com.telrania.photoPop.cutdemo.manual.ScreenInfoUtil;
import com.telrania.photoPop.popcolor.ColorSplashActivity;
import com.telrania.photoPop.spiral.views.SpiralActivity;

import java.io.File;
import java.util.Objects;

public class  FaruckAdjustMaskActivity extends AppCompatActivity {

    /**
     * Static so the photo and the painted mask stay reachable after this activity finishes;
     * loadImage uses an mOriginal that is already set instead of loading from a URI.
     */
    public static Bitmap mOriginal;
    public static Bitmap mMask;
    /**
     * Static flags read by the OK and back handlers: while maskDrawn and maskPending are both
     * true, back does nothing, and OK also refuses while maskApplied is false.
     */
    public static boolean maskDrawn;
    public static boolean maskPending;
    public static boolean maskApplied;
    /**
     * Brush style last chosen: 3 for the solid paint button and 4 for the dot paint button; each
     * click handler ignores a click on the style that is already active.
     */
    public int paintStyle = 0;
    /**
     * Copied from the incoming "SelIndex" extra and passed on unchanged to the screen started from
     * OK; it is -1 when the extra is absent.
     */
    public int selIndex = -1;
    SplashContainerView mSplashContainerView;
    FrameLayout mFrameLayout;
    View mOkView;
    View mLoadingView;
    TextView mTextView1;
    TextView mTextView2;
    TextView mTextView3;
    TextView mTextView4;
    ImageView mImageView1;
    ImageView mImageView2;
    ImageView mImageView3;
    boolean moveMode = false;
    boolean maskGenerated = false;
    /**
     * ARGB colours for the mode labels: grey when a mode is unselected, opaque white when it is
     * selected.
     */
    int defaultTextColor = 0xFF787686;
    int selectedTextColor = 0xFFffffff;
    /**
     * Height in pixels given to the drawing view; onCreate replaces this default with the screen
     * height minus 190 dp.
     */
    int viewHeight = 1680;
    String imageUri = null;
    boolean isLocalImage = false;
    /**
     * Divisor used in two places: loaded images are trimmed so their width and height are
     * multiples of it, and the thumbnail in ensureMask is the original scaled down by it.
     */
    int alignFactor = 2;
    public Bitmap thumbBitmap = null;
    /**
     * Read by onDestroy: true means the static bitmaps are recycled there. Exits that keep the
     * result for later use set it to false before finishing.
     */
    public boolean shouldRecycle = true;
    public String mFrom = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because the window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A failure here is only reported in a toast, and onCreate carries on.
        try {
            setContentView(R.layout.activity_manual_adjust);
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (getIntent() != null) {
            // An empty or missing URI marks the image as local, and loadImage then requires
            // mOriginal to be set already.
            imageUri = getIntent().getStringExtra("loca_image_uri");
            if (TextUtils.isEmpty(imageUri))
                isLocalImage = true;
        }

        // requireNonNull throws NullPointerException if there is no intent. Otherwise the "From"
        // extra decides which screen OK opens, and any value other than "fromSpiral" means Splash;
        // both branches mark the image as local.
        if ("fromSpiral".equals(Objects.requireNonNull(getIntent()).getStringExtra("From"))) {
            isLocalImage = true;
            mFrom = "Spiral";
        } else{
            isLocalImage = true;
            mFrom = "Splash";
        }
        selIndex =  getIntent().getIntExtra("SelIndex",-1);


        // Leaves 190 dp of the screen height for the rest of the layout. Example: on a 2400 px
        // screen where 190 dp is 570 px, the view gets 1830 px.
        viewHeight = ScreenInfoUtil.getScreenHeight(this) - ScreenInfoUtil.dpToPx(this, 190.0F);
        // initUi must run before loadImage, because loadImage reads mLoadingView, mOkView and
        // mTextView4 and binds the bitmaps to the view that initUi looks up.
        initUi();
        loadImage();
        // Cleared on each creation so the OK check starts from "not applied", even though the
        // static flag could carry over from an earlier instance.
        maskApplied = false;
    }


    @Override
    protected void onDestroy() {
        // The view gets the same flag that decides below whether the static bitmaps are recycled.
        if (mSplashContainerView != null)
            mSplashContainerView.release(shouldRecycle);
        if (shouldRecycle) {
            recycleBitmap(mOriginal);
            recycleBitmap(mMask);
            mOriginal = null;
            mMask = null;
        }
        // thumbBitmap belongs to this instance alone, so it is recycled on every destroy whatever
        // shouldRecycle says.
        if (thumbBitmap != null && !thumbBitmap.isRecycled())
            thumbBitmap.recycle();
        thumbBitmap = null;
        super.onDestroy();
    }

    private void initUi() {
        // Order matters: the splash view is looked up first because the mode, undo and paint
        // setups call into it, including the simulated click in initPaintControls.
        initSplashView();
        initModeButtons();
        initOkAndBackButtons();
        initUndoButtons();
        initPaintControls();
        {
            // Leaves paintStyle at 4, the dot style that initPaintControls has already selected
            // through its simulated click.
            paintStyle = 4;
            initMaskView();
        }
    }

    @Override
    public void onBackPressed() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        alert.setIcon(R.mipmap.ic_launcher);
        alert.setTitle("Exit");
        // setCancelable(false) means only Yes or No closes the dialog. Yes follows the same rules
        // as the on-screen back button, so with a local image and a pending drawn mask it only
        // closes the dialog.
        alert.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Yes", (dialog, id) -> {
            if (!isLocalImage) {
                shouldRecycle = true;
                exitActivity();
            } else if (!maskDrawn || !maskPending) {
                // The view's result bitmap is recycled only when it is a separate object. If it is
                // the same object as mOriginal or mMask it is left alone, because those statics
                // are kept.
                final Bitmap bitmap = mSplashContainerView.getResultBitmap();
                if (bitmap != null && !bitmap.isRecycled() && bitmap != mOriginal && bitmap != mMask)
                    bitmap.recycle();
                // shouldRecycle false keeps mOriginal and mMask alive past onDestroy, and the
                // caller receives result code 293.
                shouldRecycle = false;
                setResult(293);
                finish();
            }
        }).setNegativeButton("No", (dialog, id) -> dialog.cancel());
        final AlertDialog alertD = alert.create();
        alertD.show();

        try {
            // The title view exists once the dialog is shown. If it cannot be found, the default
            // title colour is kept.
            TextView textView = alertD.findViewById(R.id.alertTitle);
            if (textView != null) {
                textView.setTextColor(getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initMaskView() {
        mLoadingView = findViewById(R.id.maksView);
        // The empty click listener and a touch listener that returns true make the loading overlay
        // consume every touch it receives, so those touches go no further.
        mLoadingView.setOnClickListener(v -> {

        });
        mLoadingView.setOnTouchListener((v, event) -> true);
        mTextView4 = findViewById(R.id.maskTextView);
    }

    private void initSplashView() {
        mSplashContainerView = findViewById(R.id.color_splash_view);
        mSplashContainerView.getLayoutParams().width = ScreenInfoUtil.getScreenWidth(this);
        mSplashContainerView.getLayoutParams().height = viewHeight;
        mSplashContainerView.setPaintBrushStyle(4);
        // The view calls these back as its undo, redo, reset and position-reset abilities change.
        // Each callback toggles both the clickable container and its icon.
        mSplashContainerView.setControlEnableListener(new SplashView.ControlStateListener() {
            @Override
            public void onUndoStateChanged(boolean enabled) {
                findViewById(R.id.splash_undu_container).setEnabled(enabled);
                findViewById(R.id.splash_undo_view).setEnabled(enabled);
            }

            @Override
            public void onDrawingStateChanged(boolean enabled) {
                findViewById(R.id.splash_reset_container).setEnabled(enabled);
                findViewById(R.id.splash_reset_view).setEnabled(enabled);
            }

            @Override
            public void onRedoStateChanged(boolean enabled) {
                findViewById(R.id.splash_redu_container).setEnabled(enabled);
                findViewById(R.id.splash_redu_view).setEnabled(enabled);
            }

            @Override
            public void onTranslatingStateChanged(boolean enabled) {
                findViewById(R.id.splash_pos_reset_container).setEnabled(enabled);
                findViewById(R.id.splash_pos_reset_view).setEnabled(enabled);
            }

            @Override
            public void onStrokeApplied() {

            }
        });
    }

    private void initModeButtons() {

        mFrameLayout = findViewById(R.id.splash_bottom_bar);
        mOkView = findViewById(R.id.top_ok_container);
        mTextView1 = findViewById(R.id.color_splash_moveControl_txtview);
        mTextView2 = findViewById(R.id.color_splash_add_txtview);
        mTextView3 = findViewById(R.id.color_splash_sub_txtview);
        mImageView1 = findViewById(R.id.color_splash_moveControl);
        mImageView2 = findViewById(R.id.color_splash_add_imgview);
        mImageView3 = findViewById(R.id.color_splash_sub_imgview);
        // Add mode is the starting state: the add container is highlighted and the view is set to
        // add before any click.
        findViewById(R.id.splash_add_linear).setSelected(true);
        if (mSplashContainerView != null)
            mSplashContainerView.setAddMode(true);
        findViewById(R.id.splash_add_linear).setOnClickListener(v -> {
            if (mSplashContainerView != null)
                mSplashContainerView.setAddMode(true);
            // resetModes clears move mode and every highlight, and then only the chosen button is
            // highlighted.
            resetModes();
            mImageView2.setSelected(true);
            mTextView2.setTextColor(selectedTextColor);
        });

        findViewById(R.id.splash_sub_Linear).setOnClickListener(v -> {
            if (mSplashContainerView != null)
                mSplashContainerView.setAddMode(false);
            resetModes();
            mImageView3.setSelected(true);
            mTextView3.setTextColor(selectedTextColor);
        });
        findViewById(R.id.splash_move_linear).setOnClickListener(v -> {
            // resetModes runs first because it switches move mode off; calling it after
            // setMoveMode(true) would undo the selection.
            resetModes();
            if (mSplashContainerView != null) {
                moveMode = true;
                mSplashContainerView.setMoveMode(true);
            }
            mImageView1.setSelected(true);
            mTextView1.setTextColor(selectedTextColor);
        });
    }

    private void initOkAndBackButtons() {
        findViewById(R.id.top_ok_container).setOnClickListener(v -> {
            // OK is refused with a toast while a drawn mask is pending and not yet applied.
            if (maskDrawn && !maskApplied && maskPending) {
                Toast.makeText(FaruckAdjustMaskActivity.this,
                        "Please draw\u00a0the area you want", Toast.LENGTH_SHORT).show();
                return;
            }
            if (mSplashContainerView != null) {
                // generateMask reports whether a mask was produced. The view's result bitmap then
                // becomes the static mMask, and shouldRecycle false stops onDestroy from recycling
                // it.
                maskGenerated = mSplashContainerView.generateMask();
                mMask = mSplashContainerView.getResultBitmap();
                maskPending = false;
                shouldRecycle = false;

                // A local image returns to the caller with code 293. Otherwise mFrom picks the
                // next screen, which receives selIndex, and this activity finishes; an mFrom
                // outside the two cases leaves the activity open.
                if (isLocalImage) {
                    setResult(293);
                    finish();

                } else {
                    switch (mFrom) {
                        case "Spiral":
                            Intent intent = new Intent(FaruckAdjustMaskActivity.this, SpiralActivity.class);
                            intent.putExtra("SelIndex",selIndex);
                            startActivity(intent);
                            finish();
                            break;
                        case "Splash":
                            Intent ColorIntent = new Intent(FaruckAdjustMaskActivity.this, ColorSplashActivity.class);
                            ColorIntent.putExtra("SelIndex",selIndex);
                            startActivity(ColorIntent);
                            finish();
                            break;
                    }
                }
            }
        });
        // Same exit rules as the dialog's Yes button. A non-local image finishes with
        // shouldRecycle true, so onDestroy recycles the statics; a local image with a pending
        // drawn mask ignores the click.
        findViewById(R.id.top_back_container).setOnClickListener(v -> {
            if (!isLocalImage) {
                shouldRecycle = true;
                exitActivity();
            } else if (!maskDrawn || !maskPending) {
                final Bitmap bitmap = mSplashContainerView.getResultBitmap();
                if (bitmap != null && !bitmap.isRecycled() && bitmap != mOriginal && bitmap != mMask)
                    bitmap.recycle();
                shouldRecycle = false;
                setResult(293);
                finish();
            }

        });
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Routes the back key to the on-screen back button's handler, and returning true marks the
        // key event as handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                findViewById(R.id.top_back_container).performClick();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void initUndoButtons() {
        findViewById(R.id.splash_redu_container).setOnClickListener(v -> {
            if (mSplashContainerView != null)
                mSplashContainerView.redo();
        });
        findViewById(R.id.splash_undu_container).setOnClickListener(v -> {
            if (mSplashContainerView != null)
                mSplashContainerView.undo();
        });
        findViewById(R.id.splash_pos_reset_container).setOnClickListener(v -> {
            if (mSplashContainerView != null)
                mSplashContainerView.resetPosition();
        });
        findViewById(R.id.splash_reset_container).setOnClickListener(v -> {
            if (mSplashContainerView != null)
                mSplashContainerView.clearStrokes();
        });
        // All undo, redo, reset and position-reset controls start disabled until the splash view
        // reports, through the listener set in initSplashView, that they apply.
        findViewById(R.id.splash_undo_view).setEnabled(false);
        findViewById(R.id.splash_redu_view).setEnabled(false);
        findViewById(R.id.splash_reset_view).setEnabled(false);
        findViewById(R.id.splash_pos_reset_view).setEnabled(false);
        findViewById(R.id.splash_undu_container).setEnabled(false);
        findViewById(R.id.splash_redu_container).setEnabled(false);
        findViewById(R.id.splash_reset_container).setEnabled(false);
        findViewById(R.id.splash_pos_reset_container).setEnabled(false);
    }

    private void initPaintControls() {
        // Reset to 0 so the simulated dot click below is not skipped by its "already style 4"
        // check.
        paintStyle = 0;
        findViewById(R.id.splash_sold_paint_container).setOnClickListener(v -> {
            if (mSplashContainerView == null || paintStyle == 3) return;

            clearPaintSelection();
            paintStyle = 3;
            mSplashContainerView.setPaintBrushStyle(3);
            findViewById(R.id.splash_sold_paint_view).setSelected(true);
        });

        findViewById(R.id.splash_dot_paint_container).setOnClickListener(v -> {
            // The dot handler switches the style before clearing the highlights and the solid
            // handler after; either way only the chosen icon ends up selected.
            if (mSplashContainerView == null || paintStyle == 4) return;

            paintStyle = 4;
            mSplashContainerView.setPaintBrushStyle(4);
            clearPaintSelection();
            findViewById(R.id.splash_dot_paint_view).setSelected(true);
        });
        findViewById(R.id.splash_dot_paint_container).performClick();

        // The seek range runs from 0 to 80 dp in pixels, and the brush width is progress plus 20,
        // so the smallest width is 20. Example: if max is 240, the starting progress 240*2/5 = 96
        // gives a width of 116.
        int max = ScreenInfoUtil.dpToPx(this, 80.0F);
        SeekBar seekBar = findViewById(R.id.splash_brush_width_seekBar);
        seekBar.setIndeterminateDrawable(new ColorDrawable(getResources().getColor(R.color.main_sel_color)));
        seekBar.setMax(max);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSplashContainerView != null)
                    mSplashContainerView.hidePointer();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The pointer preview is shown while the bar moves and hidden when tracking stops.
                if (mSplashContainerView != null) {
                    mSplashContainerView.setStrokeWidth(progress + 20);
                    mSplashContainerView.showPointer();
                }
            }
        });

        // setProgress fires onProgressChanged, which shows the pointer, so the pointer is hidden
        // again straight after.
        seekBar.setProgress(max * 2 / 5);
        if (mSplashContainerView != null)
            mSplashContainerView.hidePointer();
    }

    private void recycleBitmap(final Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled())
            bmp.recycle();
    }

    /**
     * Clears move mode and all three mode highlights, after which the caller selects one mode.
     * mSplashContainerView must be non-null here.
     */
    public void resetModes() {
        moveMode = false;
        mSplashContainerView.setMoveMode(false);
        mTextView1.setTextColor(defaultTextColor);
        mTextView2.setTextColor(defaultTextColor);
        mTextView3.setTextColor(defaultTextColor);
        mImageView1.setSelected(false);
        mImageView2.setSelected(false);
        mImageView3.setSelected(false);
    }

    public void clearPaintSelection() {
        findViewById(R.id.splash_dot_paint_view).setSelected(false);
        findViewById(R.id.splash_sold_paint_view).setSelected(false);
    }

    /**
     * Finishing leaves shouldRecycle as the caller set it, and onDestroy acts on that value.
     */
    public void exitActivity() {
        finish();
    }

    public void loadImage() {
        // A local image must already be in mOriginal. Without it, the back button's handler runs,
        // which finishes the activity unless a drawn mask is pending.
        if (isLocalImage) {
            if (mOriginal == null || mOriginal.isRecycled()) {
                Toast.makeText(this, "Please select an image!", Toast.LENGTH_LONG).show();
                findViewById(R.id.top_back_container).performClick();
                return;
            }
            // A missing mask becomes a fully transparent ARGB_8888 bitmap the size of the
            // original, so on this path the view gets a mask that matches the photo.
            if (mMask == null || mMask.isRecycled())
                mMask = Bitmap.createBitmap(mOriginal.getWidth(), mOriginal.getHeight(), Bitmap.Config.ARGB_8888);
            runOnUiThread(() -> {
                if (mSplashContainerView != null) {
                    mSplashContainerView.setSrcBitmap(mOriginal, mMask, viewHeight);
                    mSplashContainerView.invalidate();
                }
                mLoadingView.setVisibility(View.GONE);
                mOkView.setVisibility(View.VISIBLE);
            });
            return;
        }
        // Non-local path with an image already in memory: bind it and, if the mask is missing, let
        // ensureMask find or prepare one.
        if (mOriginal != null && !mOriginal.isRecycled()) {
            if (mSplashContainerView != null) {
                mSplashContainerView.setSrcBitmap(mOriginal, mMask, viewHeight);
            }

            if (mMask == null || mMask.isRecycled())
                ensureMask();

            return;
        }
        // With nothing in memory and no URI there is nothing to load, so the activity finishes.
        if (TextUtils.isEmpty(imageUri)) {
            Toast.makeText(this, "Please select an image!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // The overlay takes input and OK stays hidden until a bitmap is bound. View changes in the
        // callback go through runOnUiThread, which runs at once on the main thread and posts
        // otherwise.
        mLoadingView.setVisibility(View.VISIBLE);
        mOkView.setVisibility(View.INVISIBLE);
        mTextView4.setText("Load image...");
        AsyncBitmapCropPool.loadBitmapAsync(this, Uri.parse(imageUri), 1440, bitmap -> {
            // A null or recycled result stops here and leaves the loading overlay showing.
            if (bitmap == null || bitmap.isRecycled())
                return;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Trim the image so both sides are multiples of alignFactor
            int wMod = w % alignFactor;
            // Example with alignFactor 2: a 1081 x 720 image gives wMod 1 and hMod 0, so a 1080 x
            // 720 copy is drawn from source rect (0, 0, 1080, 720). The odd right-hand column is
            // dropped and the loaded bitmap is recycled.
            int hMod = h % alignFactor;
            int newW = w - wMod;
            int newH = h - hMod;
            Bitmap dst = bitmap;
            if (wMod > 0 || hMod > 0) {
                dst = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dst);
                canvas.drawBitmap(bitmap, new Rect(wMod / 2, hMod / 2, newW, newH), new Rect(0, 0,
                        newW, newH), null);
                bitmap.recycle();
            }
            bitmap = dst;
            // The trimmed bitmap becomes the shared original before any mask lookup, so both
            // branches below bind it.
            mOriginal = bitmap;
            Bitmap maskBitmap = null;
            // A mask saved earlier for this URI replaces any current mask. A decode exception
            // shows a toast and falls through to the checks below.
            String maskPath = EffectUtils.getMaskFilePath(this, imageUri);
            File maskFile = new File(maskPath);
            if (maskFile.exists()) {
                try {
                    maskBitmap = BitmapFactory.decodeFile(maskPath);
                    if (maskBitmap != null && !maskBitmap.isRecycled()) {
                        if (mMask != null && !mMask.isRecycled())
                            mMask.recycle();
                        mMask = maskBitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error1" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            // With a mask, the editor becomes usable at once. Without one, the view is bound
            // before ensureMask supplies a mask.
            if (mMask != null && !mMask.isRecycled()) {
                runOnUiThread(() -> {
                    if (mSplashContainerView != null) {
                        mSplashContainerView.setSrcBitmap(mOriginal, mMask, viewHeight);
                        mSplashContainerView.invalidate();
                    }
                    mLoadingView.setVisibility(View.GONE);
                    mOkView.setVisibility(View.VISIBLE);
                });

            } else
                runOnUiThread(() -> {
                    mTextView4.setText("Auto process ...");
                    if (mSplashContainerView != null) {
                        mSplashContainerView.setSrcBitmap(mOriginal, mMask, viewHeight);
                        mSplashContainerView.invalidate();
                    }
                    ensureMask();
                });
        });
    }


    public void ensureMask() {

        // An existing mask only needs binding; the OK container found here by id is the same view
        // held in mOkView.
        if (mMask != null && !mMask.isRecycled()) {
            mLoadingView.setVisibility(View.GONE);
            findViewById(R.id.top_ok_container).setVisibility(View.VISIBLE);
            if (mSplashContainerView != null) {
                mSplashContainerView.setSrcBitmap(mOriginal, mMask, viewHeight);

            }
            return;
        }
        mLoadingView.setVisibility(View.VISIBLE);
        mOkView.setVisibility(View.INVISIBLE);
        // Without an original there is nothing to build a thumbnail from, so the method returns
        // with the overlay showing.
        if (mOriginal == null || mOriginal.isRecycled())
            return;
        new Thread(() -> {
            // File reading and decoding run on a new thread; only the view updates are posted back
            // with runOnUiThread.
            String maskPath = EffectUtils.getCacheDirectory(FaruckAdjustMaskActivity.this) + EffectUtils.getMaskFileName(imageUri);
            File maskFile = new File(maskPath);
            if (maskFile.exists()) {
                Bitmap maskBitmap = null;
                try {
                    maskBitmap = BitmapFactory.decodeFile(maskPath);
                    if (maskBitmap != null && !maskBitmap.isRecycled()) {
                        if (mMask != null && !mMask.isRecycled())
                            mMask.recycle();
                        mMask = maskBitmap;
                        runOnUiThread(() -> {
                            mLoadingView.setVisibility(View.GONE);
                            mOkView.setVisibility(View.VISIBLE);
                            if (mSplashContainerView != null) {
                                mSplashContainerView.setSrcBitmap(mOriginal, mMask, viewHeight);

                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(FaruckAdjustMaskActivity.this, "Error2" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            // The thumbnail is the original scaled down by alignFactor in each direction, made
            // once and reused while it is not recycled. Example: 1080 x 720 becomes 540 x 360.
            if (thumbBitmap == null || thumbBitmap.isRecycled()) {
                int maskWidth = mOriginal.getWidth() / alignFactor;
                int maskHeight = mOriginal.getHeight() / alignFactor;
                thumbBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(thumbBitmap);
                canvas.drawBitmap(mOriginal, new Rect(0, 0, mOriginal.getWidth(), mOriginal.getHeight()), new Rect(0, 0, maskWidth, maskHeight), null);
            }
            checkRecycled(thumbBitmap);
        }).start();
    }

    public void checkRecycled(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.isRecycled();
        }
    }

}
