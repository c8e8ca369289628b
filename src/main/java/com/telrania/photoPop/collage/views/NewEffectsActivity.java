/*
 * Photo-editing screen built around one shared bitmap, effectsBitmap. The user can apply GPU
 * colour filters to it, add and style text stickers, and place downloaded overlay and sticker
 * pictures over it. Filters preview through a GPUImage bound to a GL surface, and the done button
 * bakes the result back into effectsBitmap. Text stickers live in a StickerView and picture
 * stickers in a frame layout, both stacked over the image inside flSave. Catalogues come from
 * Parse records whose JSON file is fetched with Volley, and one grid dialog with a mode-switching
 * RecyclerView adapter lists them. Saving snapshots flSave into FinalActivity.sharebitmap and
 * opens that screen.
 */
package com.telrania.photoPop.collage.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TextSticker.BitmapStickerIcon;
import com.TextSticker.DeleteIconEvent;
import com.TextSticker.FlipHorizontallyEvent;
import com.TextSticker.FlipVerticallyEvent;
import com.TextSticker.Sticker;
import com.TextSticker.TextSticker;
import com.TextSticker.ZoomIconEvent;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.photoPop.R;
import com.telrania.photoPop.application.model.PhotoPopApplication;
import com.telrania.photoPop.application.view.CircleImageView;
import com.telrania.photoPop.collage.models.FontProvider;
import com.telrania.photoPop.collage.models.FontsAdapter;
import com.telrania.photoPop.collage.models.GPUImageFilterTools;
import com.telrania.photoPop.collage.models.OverlayCategoryPojo;
import com.telrania.photoPop.collage.models.ProgressDialogWithNativeAd;
import com.telrania.photoPop.collage.models.StickerCategoryPojo;
import com.telrania.photoPop.collage.models.SubBannerOverlaypojo;
import com.telrania.photoPop.collage.models.SubBannerPojo;
import com.telrania.photoPop.share.views.FinalActivity;
import com.telrania.photoPop.start.views.PurchaseActivity;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor state lives in fields because the click listeners, the grid adapter and the async tasks
 * are inner classes that read and write it directly. Fields such as cond, folderName and packageId
 * are therefore shared across several flows, and the order in which those flows set them matters.
 */
public class NewEffectsActivity extends AppCompatActivity {
    /**
     * Static, so other code sets it before this screen starts. onCreate shows it only when it is
     * non-null. The done button and SaveTask replace it with the filtered result.
     */
    public static Bitmap effectsBitmap;
    /**
     * When true, the screen opens straight into filtering: the tab bar and done button are hidden,
     * and SaveTask bakes the live filter itself before the snapshot.
     */
    public static boolean isCollage = false;
    AdView adView;
    HorizontalScrollView hsvText;
    Dialog dialog;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView rvOverlays;
    ImageView ivOverlays;
    /**
     * Colour for inactive tab icons and labels, loaded in onCreate and applied by setColorFilter.
     */
    int deactivateColor;
    /**
     * Overlay categories, appended by the Volley callback of makeJsonObjectRequestOverlays and
     * listed in grid mode 0.
     */
    ArrayList<OverlayCategoryPojo> alOverlays;
    /**
     * Sticker categories, appended by makeJsonObjectRequestStickers and listed in grid mode 3.
     */
    ArrayList<com.telrania.photoPop.collage.models.StickerCategoryPojo> alStickers;
    ImageView ivBack, ivDone;
    ImageView  ivHide;
    /**
     * Bitmaps decoded from one downloaded folder on external storage. They are cleared and
     * refilled by showServerOverlay or showServerSticker and listed in grid mode 2.
     */
    ArrayList<Bitmap> folderBitmaps;
    ImageView ivStickers;
    int activateColor;
    TextView tvEffects, tvText, tvOverlays, tvStickers;
    LinearLayout llText, llStickers, llOverlays,llMain;
    /**
     * File names of the last sticker folder read by showServerSticker, in File.list order.
     */
    String []fileNames1;
    /**
     * File names of the last overlay folder read by showServerOverlay, in File.list order.
     */
    String []fileNames3;
    /**
     * Progress overlay shown while SaveTask runs. onBackPressed does nothing while it is visible.
     */
    LinearLayout mProgressContainer;
    FrameLayout flSticker;
    /**
     * Picture stickers in stacking order, newest last. Static, and replaced with an empty list on
     * every onCreate.
     */
    public static ArrayList<StickerImageViewOne> alStickerImageViewOne;
    LoadInBackgroundClass loadInBackgroundClass;
    SurfaceView svNewEffects;
    GPUImage gpuImage;

    ImageView ivEffectsMain;
    ViewTreeObserver viewTreeObserver;
    GPUImageFilter gpuImageFilter;
    int pos;
    /**
     * Parallel lists: index i of each holds the URL and file name of the same item. Both are
     * rebuilt from a whole sub-list when any item in grid mode 1 or 4 is tapped, and
     * DownloadImage1 reads them in that order.
     */
    ArrayList<String> selectedUrls1,selectedNames1;
    String newText;
    /**
     * Selected filter thumbnail: 0 for none, 1 to 24 for civ1 to civ24. applyHighlight ticks the
     * thumbnail it names. RvAdapter has its own field with this name that means the grid mode
     * instead.
     */
    int cond;

    /**
     * Twenty-four entries. Thumbnail civN uses index N minus 1, so civ1 maps to index 0 and civ24
     * to index 23. Reordering entries changes which filter each thumbnail applies.
     */
    GPUImageFilterTools.FilterType[] filterTypes = new GPUImageFilterTools.FilterType[]{
            GPUImageFilterTools.FilterType.ACV_FUGU,
            GPUImageFilterTools.FilterType.ACV_DANHUANG,
            GPUImageFilterTools.FilterType.ACV_DANLAN,

            GPUImageFilterTools.FilterType.ACV_FUGU,
            GPUImageFilterTools.FilterType.ACV_GAOLENG, GPUImageFilterTools.FilterType.ACV_HUAIJIU, GPUImageFilterTools.FilterType.ACV_JIAOPIAN,
            GPUImageFilterTools.FilterType.ACV_KEAI,
            GPUImageFilterTools.FilterType.ACV_LOMO,
            GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
            GPUImageFilterTools.FilterType.ACV_NUANXIN,
            GPUImageFilterTools.FilterType.ACV_QINGXIN,
            GPUImageFilterTools.FilterType.ACV_RIXI,
            GPUImageFilterTools.FilterType.ACV_WENNUAN,
            GPUImageFilterTools.FilterType.ACV_CURVES01,
            GPUImageFilterTools.FilterType.ACV_CURVES02,
            GPUImageFilterTools.FilterType.ACV_CURVES03,
            GPUImageFilterTools.FilterType.ACV_AQUA,
            GPUImageFilterTools.FilterType.ACV_ARROW,
            GPUImageFilterTools.FilterType.ACV_BERRY,
            GPUImageFilterTools.FilterType.ACV_GREEN,
            GPUImageFilterTools.FilterType.ACV_MIXED, GPUImageFilterTools.FilterType.ACV_YELLOW,

            GPUImageFilterTools.FilterType.ACV_ZEEBRA};
    /**
     * Filter thumbnails. effectsClicked receives their clicks, and applyHighlight swaps their
     * images to show the selection.
     */
    CircleImageView cvNone, cv1, cv2, cv3, cv4, cv5, cv6, cv7, cv8, cv9, cv10, cv11, cv12, cv13, cv14, cv15, cv16;
    CircleImageView cv17, cv18, cv19, cv20, cv21, cv22, cv23, cv24;
    HorizontalScrollView hsvEffects;
    /**
     * Badges on the paid thumbnails 4 to 24. onCreate hides them all when purchase is 1, matching
     * the thumbnails that effectsClicked gates.
     */
    AppCompatImageView ivproImage4, ivproImage5, ivproImage6, ivproImage7, ivproImage8,
            ivproImage9, ivproImage10, ivproImage11, ivproImage12, ivproImage13, ivproImage14,
            ivproImage15, ivproImage16, ivproImage17, ivproImage18, ivproImage19, ivproImage20,
            ivproImage21, ivproImage22, ivproImage23, ivproImage24;
    ImageView ivSave, ivEffects, ivText;
    int currentapiVersion = Build.VERSION.SDK_INT;
    /**
     * isFile is the last file written by saveImage.
     */
    File newPath, isFile;
    /**
     * Directory text joined directly to the name plus .png, as built in saveImage.
     */
    String shareImageFileName;
    /**
     * File URI of the last image written by saveImage.
     */
    Uri yourUri_overlays;
    // The overlay or sticker being loaded: Picasso holds its targets weakly.
    Target stickerTarget;
    /**
     * Folder name under folderName where saveImage writes. Tapping a category sets it from that
     * category's packageId.
     */
    String filenameOverlay;
    /**
     * folderName is the root prefix joined to external storage. A sticker category tap sets it to
     * the sticker folder value, and every folder path in this class is built from it. packageId
     * names the folder DownloadImage1 shows afterwards. path holds the last saved file path.
     */
    String folderName, packageId, path;
    /**
     * Chooses whether DownloadImage1 opens the folder through showServerOverlay or
     * showServerSticker. Nothing in this class changes it from true.
     */
    boolean isOverlay = true;
    /**
     * Built in onCreate as a non-cancelable dialog with the ad layout.
     */
    private Dialog mAdDialog;
    /**
     * Container whose drawing cache becomes the saved picture. Anything meant to appear in the
     * output must be laid out inside it.
     */
    FrameLayout flSave;
    /**
     * Holds the text stickers. Every text style action works on its current sticker.
     */
    com.TextSticker.StickerView mainStickerView;
    /**
     * Sliders for the current text sticker's opacity, shadow and size. Each is shown inside its
     * own panel.
     */
    SeekBar opacityBar, shadowBar, sizeBar;
    LinearLayout shadowLayout, opacityLayout, sizeLayout;
    /**
     * Template text sticker configured in onCreate but never added to the view. Text on screen
     * comes from the add-text action, and style changes go to the view's current sticker.
     */
    private TextSticker sticker;
    private FontProvider fontProvider;
    /**
     * Text of the sticker being edited, used to prefill the edit dialog.
     */
    String currentText;
    /**
     * Toolbar back arrow, routed through onBackPressed.
     */
    private AppCompatImageView previous;
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_effects);
        // Only the value 1 of PhotoPopApplication.purchase unlocks the paid filters and hides the
        // banner.
        int yes = PhotoPopApplication.purchase;
        // Tab highlight colour. The inactive colour on the next line is black.
        activateColor = getResources().getColor(R.color.android_blue_light);
        deactivateColor = getResources().getColor(R.color.black);

        previous = (AppCompatImageView)findViewById(R.id.previous);
        //Effects main linear layout images
        ivEffects = (ImageView) findViewById(R.id.ivEffects);
        ivText = (ImageView) findViewById(R.id.ivText);
        ivOverlays = (ImageView) findViewById(R.id.ivOverlays);
        ivStickers = (ImageView) findViewById(R.id.ivStickers);
        mProgressContainer = (LinearLayout)findViewById(R.id.loadbaritem);
        //Effects main linear layout launguage
        tvEffects = (TextView) findViewById(R.id.tvEffects);
        tvText = (TextView) findViewById(R.id.tvText);
        tvOverlays = (TextView) findViewById(R.id.tvOverlays);
        tvStickers = (TextView) findViewById(R.id.tvStickers);
        //following linear layouts are for hsv
        llText = (LinearLayout) findViewById(R.id.llText);
        llStickers = (LinearLayout) findViewById(R.id.llStickers);
        llOverlays = (LinearLayout) findViewById(R.id.llOverlays);
        llMain = (LinearLayout)findViewById(R.id.llMain);
        // -1 matches no case in setColorFilter, so every tab starts in the inactive colour.
        setColorFilter(-1);
        ivEffectsMain=(ImageView)findViewById(R.id.ivEffectsBitmap);
        // The observer is taken only when there is an image to show. The pre-draw listener further
        // down is registered on it.
        if(effectsBitmap!=null){
            ivEffectsMain.setImageBitmap(effectsBitmap);
            viewTreeObserver=ivEffectsMain.getViewTreeObserver();
        }
        //effects images
        cvNone = (CircleImageView) findViewById(R.id.civNone);
        cv1 = (CircleImageView) findViewById(R.id.civ1);
        cv2 = (CircleImageView) findViewById(R.id.civ2);
        cv3 = (CircleImageView) findViewById(R.id.civ3);
        cv4 = (CircleImageView) findViewById(R.id.civ4);
        cv5 = (CircleImageView) findViewById(R.id.civ5);
        cv6 = (CircleImageView) findViewById(R.id.civ6);
        cv7 = (CircleImageView) findViewById(R.id.civ7);
        cv8 = (CircleImageView) findViewById(R.id.civ8);
        cv9 = (CircleImageView) findViewById(R.id.civ9);
        cv10 = (CircleImageView) findViewById(R.id.civ10);
        cv11 = (CircleImageView) findViewById(R.id.civ11);

        cv12 = (CircleImageView) findViewById(R.id.civ12);
        cv13 = (CircleImageView) findViewById(R.id.civ13);
        cv14 = (CircleImageView) findViewById(R.id.civ14);
        cv15 = (CircleImageView) findViewById(R.id.civ15);
        cv16 = (CircleImageView) findViewById(R.id.civ16);
        cv17 = (CircleImageView) findViewById(R.id.civ17);
        cv18 = (CircleImageView) findViewById(R.id.civ18);
        cv19 = (CircleImageView) findViewById(R.id.civ19);
        cv20 = (CircleImageView) findViewById(R.id.civ20);
        cv21 = (CircleImageView) findViewById(R.id.civ21);
        cv22 = (CircleImageView) findViewById(R.id.civ22);
        cv23 = (CircleImageView) findViewById(R.id.civ23);
        cv24 = (CircleImageView) findViewById(R.id.civ24);

        ivproImage4 = (AppCompatImageView) findViewById(R.id.ivproeffect4);
        ivproImage5 = (AppCompatImageView) findViewById(R.id.ivproeffect5);
        ivproImage6 = (AppCompatImageView) findViewById(R.id.ivproeffect6);
        ivproImage7 = (AppCompatImageView) findViewById(R.id.ivproeffect7);
        ivproImage8 = (AppCompatImageView) findViewById(R.id.ivproeffect8);
        ivproImage9 = (AppCompatImageView) findViewById(R.id.ivproeffect9);
        ivproImage10 = (AppCompatImageView) findViewById(R.id.ivproeffect10);
        ivproImage11 = (AppCompatImageView) findViewById(R.id.ivproeffect11);
        ivproImage12 = (AppCompatImageView) findViewById(R.id.ivproeffect12);
        ivproImage13 = (AppCompatImageView) findViewById(R.id.ivproeffect13);
        ivproImage14 = (AppCompatImageView) findViewById(R.id.ivproeffect14);
        ivproImage15 = (AppCompatImageView) findViewById(R.id.ivproeffect15);
        ivproImage16 = (AppCompatImageView) findViewById(R.id.ivproeffect16);
        ivproImage17 = (AppCompatImageView) findViewById(R.id.ivproeffect17);
        ivproImage18 = (AppCompatImageView) findViewById(R.id.ivproeffect18);
        ivproImage19 = (AppCompatImageView) findViewById(R.id.ivproeffect19);
        ivproImage20 = (AppCompatImageView) findViewById(R.id.ivproeffect20);
        ivproImage21 = (AppCompatImageView) findViewById(R.id.ivproeffect21);
        ivproImage22 = (AppCompatImageView) findViewById(R.id.ivproeffect22);
        ivproImage23 = (AppCompatImageView) findViewById(R.id.ivproeffect23);
        ivproImage24 = (AppCompatImageView) findViewById(R.id.ivproeffect24);

        // Hides badges 4 to 24, the same thumbnails whose filters effectsClicked unlocks with this
        // value.
        if (PhotoPopApplication.purchase == 1) {
            ivproImage4.setVisibility(View.GONE);
            ivproImage5.setVisibility(View.GONE);
            ivproImage6.setVisibility(View.GONE);
            ivproImage7.setVisibility(View.GONE);
            ivproImage8.setVisibility(View.GONE);
            ivproImage9.setVisibility(View.GONE);
            ivproImage10.setVisibility(View.GONE);
            ivproImage11.setVisibility(View.GONE);
            ivproImage12.setVisibility(View.GONE);
            ivproImage13.setVisibility(View.GONE);
            ivproImage14.setVisibility(View.GONE);
            ivproImage15.setVisibility(View.GONE);
            ivproImage16.setVisibility(View.GONE);
            ivproImage17.setVisibility(View.GONE);
            ivproImage18.setVisibility(View.GONE);
            ivproImage19.setVisibility(View.GONE);
            ivproImage20.setVisibility(View.GONE);
            ivproImage21.setVisibility(View.GONE);
            ivproImage22.setVisibility(View.GONE);
            ivproImage23.setVisibility(View.GONE);
            ivproImage24.setVisibility(View.GONE);
        }
        // Scrolling rows of filter thumbnails and text tools. Each tab shows at most one of them.
        hsvEffects = (HorizontalScrollView) findViewById(R.id.hsvEffects);
        hsvText = (HorizontalScrollView) findViewById(R.id.hsvText);

        // Save runs SaveTask. Done commits the previewed filter. The two are swapped as the user
        // moves between tabs.
        ivSave = (ImageView) findViewById(R.id.ivSave);
        ivDone = (ImageView) findViewById(R.id.ivDone);
        ivBack=(ImageView)findViewById(R.id.ivBack);


        // Lists start empty and are filled later by network callbacks. getItemCount reads their
        // size each time the grid lays out.
        alOverlays = new ArrayList<>();
        alSubOverlays = new ArrayList<>();
        alStickers = new ArrayList<>();
        alSubStickers = new ArrayList<>();
        folderBitmaps=new ArrayList<>();
        selectedUrls1 = new ArrayList<>();
        selectedNames1=new ArrayList<>();
        // One full-screen dialog hosts the grid for every mode. Tab clicks and network callbacks
        // swap in a new RvAdapter and show it again.
        dialog = new Dialog(NewEffectsActivity.this, R.style.AppTheme);
        dialog.setContentView(R.layout.recyclerview_row);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color2)));
        }
        rvOverlays = (RecyclerView) dialog.findViewById(R.id.rv_overlays);
        ivHide = (ImageView) dialog.findViewById(R.id.ivHide);
        // The grid is three columns wide in every mode.
        layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        rvOverlays.setLayoutManager(layoutManager);

        //Overlays Work
        flSticker=(FrameLayout)findViewById(R.id.flSticker);
        //Sticker work
        alStickerImageViewOne=new ArrayList<>();
        // Starts the catalogue queries at once, so the category lists may be filled by the time a
        // tab is opened. The task only issues the requests; their results arrive later on their
        // own callbacks.
        loadInBackgroundClass = new LoadInBackgroundClass();
        loadInBackgroundClass.execute();
        //Surface work
        svNewEffects=(SurfaceView)findViewById(R.id.svNewEffects);
        // GPUImage draws into this view, so the layout must supply a GLSurfaceView here or the
        // cast throws ClassCastException.
        gpuImage=new GPUImage(NewEffectsActivity.this);
        gpuImage.setGLSurfaceView((GLSurfaceView) svNewEffects);

        // The text-sticker layer and the three slider panels, shown one at a time from
        // textClicked.
        mainStickerView = (com.TextSticker.StickerView) findViewById(R.id.mainstickerview);
        opacityBar = (SeekBar) findViewById(R.id.opacitybar);
        shadowBar = (SeekBar) findViewById(R.id.shadowbar);
        sizeBar = (SeekBar) findViewById(R.id.sizebar);
        shadowLayout = (LinearLayout) findViewById(R.id.shadowlayout);
        opacityLayout = (LinearLayout) findViewById(R.id.opacitylayout);
        sizeLayout = (LinearLayout) findViewById(R.id.sizelayout);
        flMain = (FrameLayout) findViewById(R.id.flMain);
        flSave = (FrameLayout) findViewById(R.id.flSave);
        // Ad dialog built once with a fixed layout; the user cannot dismiss it by tapping outside.
        mAdDialog=new Dialog(this);
        mAdDialog.setContentView(R.layout.dialog_ad);
        mAdDialog.setCancelable(false);
        // The toolbar arrow uses the same confirmation path as the system back key.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Collage mode has no tab bar and no separate commit step. The pre-draw listener opens the
        // filter preview instead.
        if(isCollage){
            llMain.setVisibility(View.GONE);
            ivDone.setVisibility(View.GONE);
        }

        // Four controls drawn on the selected text sticker: delete, resize, flip across and flip
        // up and down.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_delete),
                1);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize),
                3);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_horizontal),
                0);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon flipVerticalIcon =
                new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical),
                        2);
        flipVerticalIcon.setIconEvent(new FlipVerticallyEvent());

        // The view draws these icons on the selected sticker and runs each icon's event when it is
        // tapped.
        mainStickerView.setIcons(Arrays.asList(deleteIcon, zoomIcon, flipIcon, flipVerticalIcon));

        // Stickers stay movable while editing. SaveTask locks the view before the snapshot.
        mainStickerView.setLocked(false);
        mainStickerView.setConstrained(true);

        // Template sticker with a transparent background, centred text and a size fitted by
        // resizeText. It is never passed to addSticker.
        sticker = new TextSticker(this);
        fontProvider = new FontProvider(getResources());

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);
        if (drawable != null) {
            sticker.setDrawable(drawable);
        }
        sticker.setText("Hello, world!");
        sticker.setTextColor(Color.BLACK);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();

        // Only two callbacks do work: a tap on empty space redraws, and a double tap on a text
        // sticker opens a text edit dialog.
        mainStickerView.setOnStickerOperationListener(new com.TextSticker.StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerNotClicked() {
                // Redraws so the text sticker's selection state is refreshed.
                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {
                    mainStickerView.invalidate();
                }
            }

            @Override
            public void onStickerAdded(Sticker sticker) {
            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }


            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {

            }


            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                // Picture stickers live in flSticker rather than this view, so the instanceof
                // check also guards the casts below.
                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {

                    LayoutInflater li = LayoutInflater.from(NewEffectsActivity.this);
                    View promptsView = li.inflate(R.layout.custom_dailog, null);
                    // The dialog opens prefilled with the sticker's current text.
                    currentText= ((TextSticker)mainStickerView.getCurrentSticker()).getText();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewEffectsActivity.this);
                    alertDialogBuilder.setView(promptsView);

                    final EditText userInputDialogEditText = (EditText) promptsView
                            .findViewById(R.id.dialogEditText);
                    userInputDialogEditText.setText(currentText);
                    userInputDialogEditText.requestFocus();
                    // Not cancelable, so the dialog closes only through its two buttons.
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("Update Text",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Replaces the field template with a fresh
                                            // TextSticker. The text change itself goes to the
                                            // view's current sticker.
                                            NewEffectsActivity.this.sticker=new TextSticker(NewEffectsActivity.this);
                                            newText = userInputDialogEditText.getText().toString();
                                            // Empty input leaves the sticker's text unchanged.
                                            // Otherwise resizeText refits the sticker to the new
                                            // text before the redraw.
                                            if (newText.length() > 0) {


                                                ((TextSticker) mainStickerView.getCurrentSticker()).setText("" + newText);
                                                ((TextSticker) mainStickerView.getCurrentSticker()).resizeText();
                                                mainStickerView.invalidate();
                                                // Logs the height of the fresh template, not of the
                                                // edited sticker.
                                                float height = NewEffectsActivity.this.sticker.getHeight();
                                                System.out.println("height of sticker " + height);


                                            }
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();
                }
            }
        });





                    // Switches to live preview. The static image hides, the GL surface shows
                    // effectsBitmap with the first filter, and cond 1 ticks civ1. Nothing is kept
                    // until the done button bakes it in.
                    ivEffects.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setColorFilter(1);
                            shadowLayout.setVisibility(View.GONE);
                            sizeLayout.setVisibility(View.GONE);
                            opacityLayout.setVisibility(View.GONE);
                            ivEffectsMain.setVisibility(View.GONE);
                            hsvEffects.setVisibility(View.VISIBLE);
                            hsvText.setVisibility(View.GONE);
                            ivSave.setVisibility(View.GONE);
                            ivDone.setVisibility(View.VISIBLE);
                            svNewEffects.setVisibility(View.VISIBLE);
                            // Reloads from effectsBitmap each time. A filter committed earlier is
                            // therefore the base, and a new filter is applied on top of it.
                            gpuImage.setImage(effectsBitmap);
                            gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[0]);
                            cond = 1;
                            gpuImage.setFilter(gpuImageFilter);


                            // Rebuilt for each new filter so it wraps the filter now set on
                            // gpuImage.
                            filterAdjuster = new GPUImageFilterTools.FilterAdjuster(gpuImageFilter);
                            applyHighlight();
                        }

        });

        // Text tab: shows the text tool row over the static image and hides the GL preview. Any
        // uncommitted filter is left unapplied.
        ivText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(2);
                shadowLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                hsvText.setVisibility(View.VISIBLE);
                hsvEffects.setVisibility(View.GONE);
                ivDone.setVisibility(View.GONE);
                ivSave.setVisibility(View.VISIBLE);
                ivEffectsMain.setVisibility(View.VISIBLE);
                svNewEffects.setVisibility(View.GONE);


            }

        });

        // Opens the category grid in mode 0 only when a network is connected. The catalogue was
        // requested at start, so if it has not arrived yet the grid has no items.
        ivOverlays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(3);
                shadowLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);
                ivEffectsMain.setVisibility(View.VISIBLE);

                svNewEffects.setVisibility(View.GONE);
                ivDone.setVisibility(View.GONE);
                ivSave.setVisibility(View.VISIBLE);
                hsvEffects.setVisibility(View.GONE);
                hsvText.setVisibility(View.GONE);
                if (isNetworkAvailable()) {

                    // A new adapter per opening, because the adapter's mode is fixed when it is
                    // constructed.
                    rvAdapter = new RvAdapter(0);
                    rvOverlays.setAdapter(rvAdapter);
                    rvAdapter.notifyDataSetChanged();
                    dialog.show();
                } else {
                    Toast.makeText(NewEffectsActivity.this, "please enable internet for more overlays", Toast.LENGTH_SHORT).show();
                }




            }

        });

        // Same as the overlay tab but in grid mode 3, which lists sticker categories.
        ivStickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setColorFilter(4);
                shadowLayout.setVisibility(View.GONE);
                sizeLayout.setVisibility(View.GONE);
                opacityLayout.setVisibility(View.GONE);

                ivEffectsMain.setVisibility(View.VISIBLE);
                svNewEffects.setVisibility(View.GONE);
                ivDone.setVisibility(View.GONE);
                ivSave.setVisibility(View.VISIBLE);
                hsvEffects.setVisibility(View.GONE);
                hsvText.setVisibility(View.GONE);

                if (isNetworkAvailable()) {
                    rvAdapter = new RvAdapter(3);
                    rvOverlays.setAdapter(rvAdapter);
                    rvAdapter.notifyDataSetChanged();
                    dialog.show();
                } else {
                    Toast.makeText(NewEffectsActivity.this, "please enable internet for more stickers", Toast.LENGTH_SHORT).show();
                }

            }

        });

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SaveTask runs on each tap; a second tap while the progress bar is up starts
                // another task.
                new SaveTask().execute();
            }
        });

        // Commits the preview. getBitmapWithFilterApplied renders effectsBitmap through the
        // current filter into a bitmap that replaces effectsBitmap, then the static view shows it
        // and the GL surface hides.
        ivDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ivDone.setVisibility(View.GONE);
                effectsBitmap = gpuImage.getBitmapWithFilterApplied();
                svNewEffects.setVisibility(View.GONE);
                ivEffectsMain.setImageBitmap(effectsBitmap);
                hsvEffects.setVisibility(View.GONE);
                ivEffectsMain.setVisibility(View.VISIBLE);
                ivSave.setVisibility(View.VISIBLE);
            }

        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides this button; no state is undone.
                ivBack.setVisibility(View.GONE);

            }
        });

        ivHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the grid dialog without choosing anything.
                dialog.dismiss();

            }
        });


        // Size is progress plus 100, so progress 0 gives 100 and progress 50 gives 150. Only the
        // current text sticker changes.
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mainStickerView.getCurrentSticker()).setTextsize(progress + 100);
                    mainStickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Integer division by 8, so progress 20 gives shadow 2 and any progress below 8 gives 0.
        shadowBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mainStickerView.getCurrentSticker()).setShadow(((progress / 8)));
                    mainStickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set before the listener is attached, so it moves the thumb to 255 without touching any
        // sticker.
        opacityBar.setProgress(255);
        // Alpha is progress divided by 1.2 and truncated. The starting 255 would give 212, and 120
        // gives 100.
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mainStickerView.getCurrentSticker()).setAlpha((int) (progress / 1.2));
                    mainStickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Runs before the first draw after layout, when ivEffectsMain has its measured size.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so this runs only once. It uses a fresh observer from the view
                // because one fetched earlier can stop being alive after layout.
                ivEffectsMain.getViewTreeObserver().removeOnPreDrawListener(this);
                // Sizes the save frame, the picture-sticker layer and the text-sticker view to the
                // image view, centred. Stickers then sit over the picture and the snapshot covers
                // exactly that area. All three share one params object.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ivEffectsMain.getMeasuredWidth(), ivEffectsMain.getMeasuredHeight());
                params.gravity = Gravity.CENTER;
                flSave.setLayoutParams(params);
                flSticker.setLayoutParams(params);
                mainStickerView.setLayoutParams(params);
                flSave.setLayoutParams(params);
                // In collage mode the screen opens straight into the effects view with the first
                // filter applied. This has to wait for layout because it hides ivEffectsMain, and
                // the size measured above is needed first. It stays laid out (invisible, not gone)
                // in the resized frame, because the save captures it without another layout pass.
                if (isCollage) {
                    setColorFilter(1);
                    shadowLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    opacityLayout.setVisibility(View.GONE);
                    ivEffectsMain.setVisibility(View.INVISIBLE);
                    hsvEffects.setVisibility(View.VISIBLE);
                    hsvText.setVisibility(View.GONE);
                    ivSave.setVisibility(View.VISIBLE);
                    svNewEffects.setVisibility(View.VISIBLE);
                    gpuImage.setImage(effectsBitmap);
                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[0]);
                    cond = 1;
                    gpuImage.setFilter(gpuImageFilter);


                    filterAdjuster = new GPUImageFilterTools.FilterAdjuster(gpuImageFilter);
                    applyHighlight();
                }
                return true;
            }
        });
        // Closing the upgrade banner only hides it for this screen.
        View view = findViewById(R.id.iv_pro_cancel2);
        view.setOnClickListener(view1 -> {
            findViewById(R.id.rl_banner2).setVisibility(View.GONE);
        });
        View bannerView = findViewById(R.id.rl_banner2);
        // Tapping the banner itself opens the purchase screen.
        bannerView.setOnClickListener(view3 -> {
            startActivity(new Intent(this, PurchaseActivity.class));
        });
        // A purchased user never sees the banner.
        if (PhotoPopApplication.purchase == 1) {
            bannerView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();


    }

    GPUImageFilterTools.FilterAdjuster filterAdjuster;
    RvAdapter rvAdapter;

    FrameLayout flMain;

    /**
     * Marks one bottom tab as active. All four icons and labels reset to the inactive colour, then
     * value 1 (Effects), 2 (Text), 3 (Overlays) or 4 (Stickers) gets the active colour. Any other
     * value leaves every tab inactive.
     */
    public void setColorFilter(int value) {
        //Initializing with default color
        ivEffects.setColorFilter(deactivateColor);
        ivText.setColorFilter(deactivateColor);
        ivOverlays.setColorFilter(deactivateColor);
        ivStickers.setColorFilter(deactivateColor);
        tvEffects.setTextColor(deactivateColor);
        tvText.setTextColor(deactivateColor);
        tvOverlays.setTextColor(deactivateColor);
        tvStickers.setTextColor(deactivateColor);

        //assigning Color For Active Items
        switch (value) {
            case 1:
                ivEffects.setColorFilter(activateColor);
                tvEffects.setTextColor(activateColor);
                break;
            case 2:
                ivText.setColorFilter(activateColor);
                tvText.setTextColor(activateColor);
                break;
            case 3:
                ivOverlays.setColorFilter(activateColor);
                tvOverlays.setTextColor(activateColor);
                break;
            case 4:
                ivStickers.setColorFilter(activateColor);
                tvStickers.setTextColor(activateColor);
                break;
        }
    }


    /**
     * Writes FinalActivity.sharebitmap as a JPEG into a subfolder of the public Pictures directory
     * and adds it to the media store, so it must run after that bitmap is set.
     */
    public void captureImage() {

        File mediaStorageDir = new File(Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoPop");
        boolean success = true;
        // If the folder is missing and mkdirs fails, nothing is written and no error is reported.
        if (!mediaStorageDir.exists()) {
            success = mediaStorageDir.mkdirs();
        }
        if (success) {
            Date date = new Date();
            // The file name is the Timestamp's text followed by Image.jpg, so saves made in
            // different milliseconds get different files.
            File imageFile = new File(mediaStorageDir.getAbsolutePath()
                    + File.separator
                    + new Timestamp(date.getTime()).toString()
                    + "Image.jpg");

            try {
                imageFile.createNewFile();

                // Compresses into memory at quality 100 first, then writes the bytes to the file
                // in one call.
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();

                // save image into gallery
                FinalActivity.sharebitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);

                FileOutputStream fout = new FileOutputStream(imageFile);

                fout.write(ostream.toByteArray());
                fout.close();
                // Adds a media store row pointing at the file through the DATA column, with the
                // capture time set to now, so galleries can list the image.
                ContentValues values = new ContentValues();

                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DATA, imageFile.getAbsolutePath());

                getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * While the save progress bar is visible, the back press is ignored. Otherwise a confirmation
     * dialog appears. super.onBackPressed is never called, so the screen closes only through the
     * Yes button.
     */
    @Override
    public void onBackPressed() {
        if (mProgressContainer.getVisibility() == View.GONE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NewEffectsActivity.this);
            ViewGroup viewGroup = findViewById(android.R.id.content);
            View view = LayoutInflater.from(NewEffectsActivity.this).inflate(R.layout.dialog_custom, viewGroup, false);
            builder.setView(view);
            CardView cvYes = view.findViewById(R.id.cv_yes);
            CardView cvNo = view.findViewById(R.id.cv_no);

            final AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            // Transparent window so only the custom card layout shows. requireNonNull throws if
            // the dialog has no window.
            Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();

            // Yes finishes the activity through showInterstitial, then closes the dialog. No only
            // closes the dialog.
            cvYes.setOnClickListener(view12 -> {
                showInterstitial();
                alertDialog.cancel();
            });
            cvNo.setOnClickListener(view1 -> alertDialog.cancel());
        }
    }

    /**
     * Only finishes the activity; no ad is shown here.
     */
    private void showInterstitial() {
        finish();
    }


    /**
     * Click handler for the filter thumbnails, matched by view id. It picks a GPUImageFilter and
     * the matching cond, then applies the filter and refreshes the ticks. civ1 to civ3 are free.
     * civ4 to civ24 need purchase to be 1; otherwise the purchase screen opens and gpuImageFilter
     * and cond keep their old values, so the lines after the switch reapply the current filter.
     */
    public void effectsClicked(View view) {
        switch (view.getId()) {
            case R.id.civNone:
                cond = 0;
                // Pass-through shader pair. The vertex stage copies the position and texture
                // coordinate, and the fragment stage samples the input texture unchanged, so
                // civNone shows the image as it is.
                String NO_FILTER_VERTEX_SHADER = "" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}";
                String NO_FILTER_FRAGMENT_SHADER = "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}";
                gpuImageFilter = new GPUImageFilter(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
                break;

            // Each case uses filterTypes at the thumbnail number minus one and sets cond to the
            // thumbnail number. For example, civ2 uses index 1 and sets cond 2.
            case R.id.civ1:
                gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[0]);
                cond = 1;
                break;
            case R.id.civ2:

                gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[1]);
                cond = 2;
                break;
            case R.id.civ3:

                gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[2]);
                cond = 3;
                break;
            case R.id.civ4:

                // The paid branch: a user who has not bought the upgrade is sent to the purchase
                // screen instead of getting this filter.
                if (PhotoPopApplication.purchase == 1) {
                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[3]);
                    cond = 4;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ5:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[4]);
                    cond = 5;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ6:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[5]);
                    cond = 6;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ7:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[6]);
                    cond = 7;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ8:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[7]);
                    cond = 8;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ9:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[8]);
                    cond = 9;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ10:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[9]);
                    cond = 10;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ11:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[10]);
                    cond = 11;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.civ12:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[11]);
                    cond = 12;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ13:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[12]);
                    cond = 13;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.civ14:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[13]);
                    cond = 14;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ15:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[14]);
                    cond = 15;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ16:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[15]);
                    cond = 16;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.civ17:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[16]);
                    cond = 17;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ18:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[17]);
                    cond = 18;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ19:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[18]);
                    cond = 19;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ20:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[19]);
                    cond = 20;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ21:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[20]);
                    cond = 21;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ22:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[21]);
                    cond = 22;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ23:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[22]);
                    cond = 23;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.civ24:

                if (PhotoPopApplication.purchase == 1) {

                    gpuImageFilter = GPUImageFilterTools.createFilterForType(NewEffectsActivity.this, filterTypes[23]);
                    cond = 24;
                } else {
                    Intent intent = new Intent(this, PurchaseActivity.class);
                    startActivity(intent);
                }

                break;



        }
        // Runs for every click, including gated ones that kept the old filter. An id that matches
        // no case also just reapplies the current filter.
        gpuImage.setFilter(gpuImageFilter);

        filterAdjuster = new GPUImageFilterTools.FilterAdjuster(gpuImageFilter);
        applyHighlight();
    }

    /**
     * Resets all 25 thumbnails to their normal images, then puts the tick image on the one cond
     * names. cvNone uses its own tick drawable, and a cond outside 0 to 24 leaves no thumbnail
     * ticked.
     */
    public void applyHighlight() {
        cvNone.setImageResource(R.drawable.noneeffect);
        cv1.setImageResource(R.drawable.effect1);
        cv2.setImageResource(R.drawable.effect2);
        cv3.setImageResource(R.drawable.effect3);
        cv4.setImageResource(R.drawable.effect4);
        cv5.setImageResource(R.drawable.effect5);
        cv6.setImageResource(R.drawable.effect6);
        cv7.setImageResource(R.drawable.effect7);
        cv8.setImageResource(R.drawable.effect8);
        cv9.setImageResource(R.drawable.effect9);
        cv10.setImageResource(R.drawable.effect10);
        cv11.setImageResource(R.drawable.effect11);
        cv12.setImageResource(R.drawable.effect12);
        cv13.setImageResource(R.drawable.effect13);
        cv14.setImageResource(R.drawable.effect14);
        cv15.setImageResource(R.drawable.effect15);
        cv16.setImageResource(R.drawable.effect16);
        cv17.setImageResource(R.drawable.effect17);
        cv18.setImageResource(R.drawable.effect18);
        cv19.setImageResource(R.drawable.effect19);
        cv20.setImageResource(R.drawable.effect20);
        cv21.setImageResource(R.drawable.effect21);
        cv22.setImageResource(R.drawable.effect22);
        cv23.setImageResource(R.drawable.effect23);
        cv24.setImageResource(R.drawable.effect24);


        // The reset above must come first, or the thumbnail ticked earlier would keep its tick.
        switch (cond) {
            case 0:
                cvNone.setImageResource(R.drawable.tickhighlight2);
                break;
            case 1:
                cv1.setImageResource(R.drawable.tickhighlight);
                break;
            case 2:
                cv2.setImageResource(R.drawable.tickhighlight);
                break;
            case 3:
                cv3.setImageResource(R.drawable.tickhighlight);
                break;
            case 4:
                cv4.setImageResource(R.drawable.tickhighlight);
                break;
            case 5:
                cv5.setImageResource(R.drawable.tickhighlight);
                break;
            case 6:
                cv6.setImageResource(R.drawable.tickhighlight);
                break;
            case 7:
                cv7.setImageResource(R.drawable.tickhighlight);
                break;
            case 8:
                cv8.setImageResource(R.drawable.tickhighlight);
                break;
            case 9:
                cv9.setImageResource(R.drawable.tickhighlight);
                break;
            case 10:
                cv10.setImageResource(R.drawable.tickhighlight);
                break;
            case 11:
                cv11.setImageResource(R.drawable.tickhighlight);
                break;
            case 12:
                cv12.setImageResource(R.drawable.tickhighlight);
                break;

            case 13:
                cv13.setImageResource(R.drawable.tickhighlight);
                break;
            case 14:
                cv14.setImageResource(R.drawable.tickhighlight);
                break;
            case 15:
                cv15.setImageResource(R.drawable.tickhighlight);
                break;
            case 16:
                cv16.setImageResource(R.drawable.tickhighlight);
                break;
            case 17:
                cv17.setImageResource(R.drawable.tickhighlight);
                break;
            case 18:
                cv18.setImageResource(R.drawable.tickhighlight);
                break;
            case 19:
                cv19.setImageResource(R.drawable.tickhighlight);
                break;
            case 20:
                cv20.setImageResource(R.drawable.tickhighlight);
                break;
            case 21:
                cv21.setImageResource(R.drawable.tickhighlight);
                break;
            case 22:
                cv22.setImageResource(R.drawable.tickhighlight);
                break;
            case 23:
                cv23.setImageResource(R.drawable.tickhighlight);
                break;
            case 24:
                cv24.setImageResource(R.drawable.tickhighlight);
                break;


        }
    }

    /**
     * Click handler for the text toolbar and the OK buttons of the three slider panels. Style
     * actions work on mainStickerView's current sticker and show a toast when that is not a text
     * sticker.
     */
    public void textClicked(View view) {

        switch (view.getId()) {
            case R.id.ivTextColor:

                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {
                    // Colour wheel starting at white with density 8. The colour is applied only
                    // when OK is pressed.
                    ColorPickerDialogBuilder
                            .with(this)
                            .setTitle("select color")
                            .initialColor(Color.WHITE)
                            .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                            .density(8)
                            .setPositiveButton("ok", (dialog, selectedColor, allColors) -> {
                                // Checked again because the current sticker can change while the
                                // picker is open.
                                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {
                                    ((TextSticker) mainStickerView.getCurrentSticker()).setTextColor(selectedColor);
                                    mainStickerView.invalidate();

                                }
                            })
                            .setNegativeButton("cancel", (dialog, which) -> {

                            })

                            .build()
                            .show();
                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ivUnderline:
                // Each tap sets underline to true; nothing in this handler turns it off. Bold
                // below works the same way.
                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {


                    ((TextSticker) mainStickerView.getCurrentSticker()).setUnderline(true);
                    mainStickerView.invalidate();

                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ivBold:
                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {


                    ((TextSticker) mainStickerView.getCurrentSticker()).setBold(true);

                    mainStickerView.invalidate();
                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;

            // Builds a new text sticker rather than reusing the field template, and adds it to the
            // view with default text.
            case R.id.ivAddText: {

                TextSticker sticker = new TextSticker(NewEffectsActivity.this);
                sticker.setText("Hello, world!");

                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);
                if (drawable != null) {
                    sticker.setDrawable(drawable);
                }

                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.resizeText();
                mainStickerView.addSticker(sticker);
                // Points the user to the double-tap edit dialog set up in onCreate.
                Toast.makeText(NewEffectsActivity.this, "Double tap text to edit text", Toast.LENGTH_LONG).show();

                break;
            }


            case R.id.ivItalic:

                // Italic passes a fixed value of -0.25 to setStyle on the current text sticker.
                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {


                    ((TextSticker) mainStickerView.getCurrentSticker()).setStyle(-0.25f);

                    mainStickerView.invalidate();

                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.ivFont:
                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {


                    // The same name list fills the adapter rows and picks the asset. Tapping row 2
                    // loads fontName.get(2) plus .ttf from the app's assets.
                    final List<String> fontName = fontProvider.getFontNames();
                    FontsAdapter fontAdapter = new FontsAdapter(
                            this, fontName,
                            fontProvider);

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("SELECT FONT");
                    builder.setAdapter(fontAdapter, (dialog, which) -> {
                        {
                            if (sticker != null) {

                                final String fontPath = fontName.get(which) + ".ttf";

                                Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), fontPath);
                                ((TextSticker) mainStickerView.getCurrentSticker()).setTypeface(typeface);

                                ((TextSticker) mainStickerView.getCurrentSticker()).resizeText();
                                mainStickerView.invalidate();
                            }
                        }
                    });

                    builder.show();

                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;

            // Each panel's OK button hides that panel and brings back the text tool row.
            case R.id.shadowok:
                shadowLayout.setVisibility(View.GONE);
                hsvText.setVisibility(View.VISIBLE);
                break;

            case R.id.opacityok:
                opacityLayout.setVisibility(View.GONE);
                hsvText.setVisibility(View.VISIBLE);
                break;

            // Shows one slider panel and hides the other two. The done button is made invisible
            // while a panel is open.
            case R.id.ivOpacity:
                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {


                    shadowLayout.setVisibility(View.GONE);
                    opacityLayout.setVisibility(View.VISIBLE);
                    sizeLayout.setVisibility(View.GONE);
                    ivDone.setVisibility(View.INVISIBLE);

                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.ivTextShadow:

                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {


                    shadowLayout.setVisibility(View.VISIBLE);
                    opacityLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.GONE);
                    ivDone.setVisibility(View.INVISIBLE);

                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.sizeok:

                sizeLayout.setVisibility(View.GONE);
                hsvText.setVisibility(View.VISIBLE);
                break;

            case R.id.ivTextSize:
                if (mainStickerView.getCurrentSticker() instanceof TextSticker) {


                    shadowLayout.setVisibility(View.GONE);
                    opacityLayout.setVisibility(View.GONE);
                    sizeLayout.setVisibility(View.VISIBLE);
                    ivDone.setVisibility(View.INVISIBLE);

                } else {
                    Toast.makeText(this, "please add text ", Toast.LENGTH_SHORT).show();
                }
                break;


        }
    }
    /**
     * Shows the images in one downloaded folder in grid mode 2. The path is external storage plus
     * folderName plus the given folder, so folderName must supply the separators, as the sticker
     * folder value does.
     */
    public void showServerOverlay(String foldername) {
        // Cleared so bitmaps from an earlier folder do not stay in the grid.
        if (folderBitmaps.size() > 0) {
            folderBitmaps.clear();
        }
        File mediaStorageDir = new File(Environment.
                getExternalStorageDirectory().toString() + folderName + foldername);
        if (mediaStorageDir.exists()) {
            fileNames3 = mediaStorageDir.list();

            if (fileNames3 != null) {
                // Walks the names backwards, so the grid lists them in reverse of File.list order.
                // That order is not guaranteed, and each file is decoded at full size.
                for (int i = fileNames3.length - 1; i >= 0; i--) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaStorageDir.getPath() + "/" + fileNames3[i]);
                    folderBitmaps.add(bitmap);
                }
            }
        }
        // The grid opens even when the folder does not exist; it then has no items.
        rvAdapter = new RvAdapter(2);
        rvOverlays.setAdapter(rvAdapter);
        rvAdapter.notifyDataSetChanged();
        dialog.show();
    }
    /**
     * Same steps as showServerOverlay, but the names go to fileNames1. Both methods share
     * folderBitmaps and grid mode 2.
     */
    public void showServerSticker(String foldername) {
        if (!folderBitmaps.isEmpty()) {
            folderBitmaps.clear();
        }

        File mediaStorageDir = new File(Environment.
                getExternalStorageDirectory().toString() + folderName + foldername);
        if (mediaStorageDir.exists()) {
            fileNames1 = mediaStorageDir.list();

            if (fileNames1 != null) {
                for (int i = fileNames1.length - 1; i >= 0; i--) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaStorageDir.getPath() + "/" + fileNames1[i]);
                    folderBitmaps.add(bitmap);
                }
            }
        }

        rvAdapter = new RvAdapter(2);
        rvOverlays.setAdapter(rvAdapter);
        rvAdapter.notifyDataSetChanged();
        dialog.show();
    }

    /**
     * Blocking HTTP download decoded straight from the stream. It must run off the main thread,
     * where Android forbids network access. It returns null on any IOException, and decodeStream
     * also yields null when the bytes are not an image.
     */
    public static Bitmap getBitmapFromURL(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * One adapter for the shared grid; the mode given at construction picks the list counted and
     * bound. Mode 0 is overlay categories, 1 overlays of one category, 2 folderBitmaps, 3 sticker
     * categories and 4 stickers of one category.
     */
    public class RvAdapter extends RecyclerView.Adapter<RvAdapter.ViewHolder> {

        /**
         * Grid mode, which hides the activity's filter cond inside this class.
         */
        int cond;

        private RvAdapter(int cond) {
            this.cond = cond;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every mode uses the same cell layout, with an image, a label and a wrapping row.
            View view = getLayoutInflater().inflate(R.layout.image_grid, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // when the list of a mode is empty, binding falls through to the next list
            switch (cond) {
                //main overlay

                case 0:

                    // A category cell shows its thumbnail through Picasso and its name in white.
                    if (alOverlays.size() > 0){
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color2)));
                        }
                        Picasso.get().
                                load(alOverlays.get(holder.getAdapterPosition()).getImage()).into(holder.iv_image_grid);
                        holder.tv_image_grid.setText(alOverlays.get(holder.getAdapterPosition()).getName());
                        holder.tv_image_grid.setVisibility(View.VISIBLE);
                        holder.tv_image_grid.setTextColor(getResources().getColor(R.color.white));
                        holder.ll_image_grid.setOnClickListener(view -> {
                            // Stores the category's packageId as both packageId and
                            // filenameOverlay, which set the folder used later for saving and
                            // showing. It then closes the grid and fetches the category's
                            // overlays, which reopens the grid in mode 1.
                            packageId = alOverlays.get(holder.getAdapterPosition()).getPackageId();
                            filenameOverlay = alOverlays.get(holder.getAdapterPosition()).getPackageId();
                            dialog.dismiss();
                            alSubOverlays.clear();
                            // The category id must parse as an int; Integer.parseInt throws
                            // otherwise.
                            loadSubCategoryOverlays(Integer.parseInt(alOverlays.get(holder.getAdapterPosition()).getId()));
                        });
                        break;
                    }
                case 1:
                    // Overlay cells show only the image, without a label.
                    if(alSubOverlays.size()>0){
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color2)));
                        }
                        Picasso.get().
                                load(alSubOverlays.get(holder.getAdapterPosition()).getImage()).into(holder.iv_image_grid);
                        holder.tv_image_grid.setVisibility(View.GONE);
                        holder.iv_image_grid.setOnClickListener(view -> {
                            // Each tap rebuilds both lists from the whole sub-list, not just the
                            // tapped item. Because the lists are cleared first, add at index i
                            // appends in order.
                            if (selectedUrls1.size() > 0) {
                                selectedUrls1.clear();
                            }
                            if(selectedNames1.size()>0){
                                selectedNames1.clear();
                            }
                            for (int i = 0; i < alSubOverlays.size(); i++) {
                                selectedUrls1.add(i, alSubOverlays.get(i).getImage());
                                selectedNames1.add(i,alSubOverlays.get(i).getName());

                            }

                            // Loads the tapped overlay at full size and adds it as a picture
                            // sticker when it arrives. A failed load adds nothing.
                            Picasso.get().load(alSubOverlays.get(holder.getAdapterPosition()).getImage()).into(stickerTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap1, Picasso.LoadedFrom from) {
                                    addStickerToFrameLayout(bitmap1);
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                        });
                        break;
                    }
                case 2:
                    if (folderBitmaps.size() > 0) {
                        if (folderName.equals("/.PixelStickers/")) {
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color2)));
                            }
                        }else  {
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color2)));
                            }
                        }
                        // Folder bitmaps are already decoded, so they are set directly. A tap adds
                        // that bitmap as a picture sticker and closes the grid.
                        holder.iv_image_grid.setImageBitmap(folderBitmaps.get(holder.getAdapterPosition()));
                        holder.tv_image_grid.setVisibility(View.GONE);
                        holder.iv_image_grid.setOnClickListener(view -> {
                            addStickerToFrameLayout(folderBitmaps.get(holder.getAdapterPosition()));
                            dialog.dismiss();
                        });
                        break;
                    }
                case 3:
                    if(alStickers.size()>0){
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color2)));
                        }
                        Picasso.get().
                                load(alStickers.get(holder.getAdapterPosition()).getImage()).into(holder.iv_image_grid);
                        holder.tv_image_grid.setVisibility(View.VISIBLE);
                        holder.tv_image_grid.setTextColor(getResources().getColor(R.color.white));
                        holder.tv_image_grid.setText(alStickers.get(holder.getAdapterPosition()).getName());
                        holder.ll_image_grid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sets the sticker root folder first, because both the existence
                                // check and showServerSticker build their paths from folderName.
                                folderName = "/.PixelStickers/";
                                alSubStickers.clear();
                                // A category folder that already exists on external storage is
                                // shown from disk in mode 2. Otherwise its sticker list is
                                // fetched, and the grid reopens in mode 4.
                                if (new File(Environment.getExternalStorageDirectory().toString() + folderName + alStickers.get(holder.getAdapterPosition()).getPackageId()).exists()) {
                                    dialog.dismiss();
                                    showServerSticker(alStickers.get(holder.getAdapterPosition()).getPackageId());
                                } else {
                                    packageId = alStickers.get(holder.getAdapterPosition()).getPackageId();
                                    filenameOverlay = alStickers.get(holder.getAdapterPosition()).getPackageId();
                                    dialog.dismiss();
                                    loadSubStickers(Integer.parseInt(alStickers.get(holder.getAdapterPosition()).getId()));
                                }

                            }
                        });
                        break;
                    }
                case 4:
                    // Sticker cells work like overlay cells in mode 1: a tap rebuilds the parallel
                    // URL and name lists and adds the tapped image when Picasso delivers it.
                    if(alSubStickers.size()>0){
                        if (dialog.getWindow() != null) {
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color2)));
                        }
                        Picasso.get().
                                load(alSubStickers.get(holder.getAdapterPosition()).getImage()).into(holder.iv_image_grid);
                        holder.tv_image_grid.setVisibility(View.GONE);
                        holder.iv_image_grid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (selectedUrls1.size() > 0) {
                                    selectedUrls1.clear();
                                }
                                if(selectedNames1.size()>0){
                                    selectedNames1.clear();
                                }
                                for (int i = 0; i < alSubStickers.size(); i++) {
                                    selectedUrls1.add(i, alSubStickers.get(i).getImage());
                                    selectedNames1.add(i,alSubStickers.get(i).getName());

                                }

                                Picasso.get().load(alSubStickers.get(holder.getAdapterPosition()).getImage()).into(stickerTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap1, Picasso.LoadedFrom from) {
                                        addStickerToFrameLayout(bitmap1);
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                            }
                        });
                    }

                    break;
            }
        }

        /**
         * Must report the size of the same list that onBindViewHolder reads for this mode. An
         * unknown mode yields no items.
         */
        @Override
        public int getItemCount() {
            switch (cond) {
                case 0:
                    return alOverlays.size();

                case 1:
                    return alSubOverlays.size();
                case 2:
                    return folderBitmaps.size();
                case 3:
                    return alStickers.size();
                case 4:
                    return alSubStickers.size();

            }
            return 0;
        }

        /**
         * Caches the three views of one grid cell so binding does not look them up again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_image_grid;
            ImageView iv_image_grid;
            TextView tv_image_grid;

            ViewHolder(View view) {
                super(view);
                ll_image_grid = (LinearLayout) view.findViewById(R.id.ll_image_grid);
                iv_image_grid = (ImageView) view.findViewById(R.id.iv_image_grid);
                tv_image_grid = (TextView) view.findViewById(R.id.tv_image_grid);

            }

        }

        /**
         * Appends a new StickerImageViewOne that holds the bitmap, then detaches and reattaches
         * every sticker, so flSticker's child order equals list order with the newest on top.
         * Removing first matters because addView throws IllegalStateException for a view that
         * already has a parent.
         */
        private void addStickerToFrameLayout(Bitmap bitmap) {
            alStickerImageViewOne.add(new StickerImageViewOne(NewEffectsActivity.this));
            alStickerImageViewOne.get(alStickerImageViewOne.size() - 1).setImageBitmap(bitmap);
            for (int i = 0; i < alStickerImageViewOne.size(); i++) {
                flSticker.removeView(alStickerImageViewOne.get(i));
            }
            for (int i = 0; i < alStickerImageViewOne.size(); i++) {
                flSticker.addView(alStickerImageViewOne.get(i));
            }
            // Closes the grid whichever mode added the sticker.
            dialog.dismiss();
        }
    }

    /**
     * All the work happens on the main thread in onPreExecute. doInBackground does nothing, and
     * onPostExecute hands off to FinalActivity.
     */
    public class SaveTask extends AsyncTask<Void,Void,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressContainer.setVisibility(View.VISIBLE);
            // Collage mode has no done step, so the live filter is baked here and the static view
            // shows it before the capture.
            if(isCollage){
                effectsBitmap=gpuImage.getBitmapWithFilterApplied();
                svNewEffects.setVisibility(View.GONE);
                ivEffectsMain.setImageBitmap(effectsBitmap);

                ivEffectsMain.setVisibility(View.VISIBLE);
            }
            // Locks the text stickers and calls disable on each picture sticker before flSave is
            // captured.
            mainStickerView.setLocked(true);
                for (int i = 0; i < alStickerImageViewOne.size(); i++) {
                    alStickerImageViewOne.get(i).disable();
                }

                ivBack.setVisibility(View.GONE);
                ivSave.setVisibility(View.VISIBLE);
                ivDone.setVisibility(View.GONE);

            flSave.setDrawingCacheEnabled(true);

            // Takes flSave as currently laid out, with the image and both sticker layers, as the
            // bitmap FinalActivity receives.
            FinalActivity.sharebitmap = Bitmap.createBitmap(flSave.getDrawingCache());


        }

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hides the progress bar, opens the result screen and finishes, so back from there
            // does not return here.
            mProgressContainer.setVisibility(View.GONE);
            Intent intent = new Intent(NewEffectsActivity.this, FinalActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Only starts the two catalogue queries. Each call returns at once, and results arrive later
     * on Parse and Volley callbacks.
     */
    public class LoadInBackgroundClass extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
                loadOverlays();
                loadStickers();
            return null;
        }
        
    }
    /**
     * Finds the first AppXML record with refCode 201 and takes its jsonFile URL. When a network is
     * connected, it downloads the sticker category JSON from that URL.
     */
    public void loadStickers() {
            try {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
                query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
                query.whereEqualTo("refCode", 201);
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        // A query error leaves alStickers empty without telling the user.
                        if (e == null) {
                            try {
                                ParseFile parseFile = (ParseFile) object.get("jsonFile");
                                if (isNetworkAvailable()) {
                                    makeJsonObjectRequestStickers(parseFile.getUrl());
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e2) {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * imageUrl, with one fixed substring replaced, is the prefix for every image path. Each
         * entry of categories becomes a StickerCategoryPojo, and only the keys the entry contains
         * are set. A JSONException stops parsing but keeps the entries already added; network
         * errors are ignored.
         */
        private void makeJsonObjectRequestStickers(String urlString) {
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, urlString, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String image_prefix = response.getString("imageUrl");
                            image_prefix=image_prefix.replace("oldmediavendor","newmediavendor");
                            JSONArray jsonArray = response.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                StickerCategoryPojo pojo = new StickerCategoryPojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    pojo.setName(jsonObject.getString("name"));
                                }
                                if (jsonObject.has("version")) {
                                    pojo.setVersion(jsonObject.getString("version"));
                                }
                                if (jsonObject.has("image")) {
                                    pojo.setImage(image_prefix + jsonObject.getString("image"));
                                }
                                if (jsonObject.has("packageId")) {
                                    pojo.setPackageId(jsonObject.getString("packageId"));
                                }
                                if (jsonObject.has("id")) {
                                    pojo.setId(jsonObject.getString("id"));
                                }
                                // Appended, not replaced, so the list grows with each response
                                // handled.
                                alStickers.add(pojo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            // Sends the request through the application's shared Volley queue, which delivers
            // responses on the main thread.
            PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq);
        }

    /**
     * Same lookup as loadStickers, but the refCode is the tapped category's id, so each category
     * has its own AppXML record.
     */
    public void loadSubStickers(int categoryId) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", categoryId);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestSubStickers(parseFile.getUrl());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e2) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reads the stickers array into SubBannerPojo entries with the same prefix rule, then opens
     * the grid in mode 4. If parsing fails, the grid stays closed.
     */
    private void makeJsonObjectRequestSubStickers(String urlString) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, urlString, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String image_prefix = response.getString("imageUrl");
                            image_prefix=image_prefix.replace("oldmediavendor","newmediavendor");
                            JSONArray jsonArray = response.getJSONArray("stickers");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SubBannerPojo pojo = new SubBannerPojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    pojo.setName(jsonObject.getString("name"));
                                }

                                if (jsonObject.has("changeTag")) {
                                    pojo.setChangeTag(jsonObject.getString("changeTag"));
                                }
                                if (jsonObject.has("image")) {
                                    pojo.setImage(image_prefix + jsonObject.getString("image"));
                                }
                                if (jsonObject.has("productId")) {
                                    pojo.setProductId(jsonObject.getString("productId"));
                                }
                                alSubStickers.add(pojo);
                            }

                            // The grid reopens only after the list is filled, because the tap
                            // handler closed it before the fetch began.
                            rvAdapter = new RvAdapter(4);
                            rvOverlays.setAdapter(rvAdapter);
                            rvAdapter.notifyDataSetChanged();
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq);
    }
    /**
     * One category's overlays (mode 1) and stickers (mode 4), cleared by the category tap before
     * each fetch.
     */
    ArrayList<SubBannerOverlaypojo> alSubOverlays;
    ArrayList<SubBannerPojo> alSubStickers;
    /**
     * Same lookup as loadStickers, with refCode 270, and feeds makeJsonObjectRequestOverlays.
     */
    public void loadOverlays() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 270);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestOverlays(parseFile.getUrl());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e2) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Parses the categories array into OverlayCategoryPojo entries. It does not open the grid; the
     * Overlays tab does that.
     */
    private void makeJsonObjectRequestOverlays(String urlString) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, urlString, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String image_prefix = response.getString("imageUrl");
                            image_prefix=image_prefix.replace("oldmediavendor","newmediavendor");
                            JSONArray jsonArray = response.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OverlayCategoryPojo pojo = new OverlayCategoryPojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    pojo.setName(jsonObject.getString("name"));
                                }
                                if (jsonObject.has("version")) {
                                    pojo.setVersion(jsonObject.getString("version"));
                                }
                                if (jsonObject.has("packageId")) {
                                    pojo.setPackageId(jsonObject.getString("packageId"));
                                }
                                if (jsonObject.has("id")) {
                                    pojo.setId(jsonObject.getString("id"));
                                }
                                if (jsonObject.has("image")) {
                                    pojo.setImage(image_prefix + jsonObject.getString("image"));
                                }
                                alOverlays.add(pojo);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Loads one overlay category's JSON through the AppXML record whose refCode is the category
     * id.
     */
    public void loadSubCategoryOverlays(int categoryId) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", categoryId);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestSubOverlays(parseFile.getUrl());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e2) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reads the overlays array into SubBannerOverlaypojo entries, then shows the grid in mode 1.
     */
    private void makeJsonObjectRequestSubOverlays(String urlString) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, urlString, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String image_prefix = response.getString("imageUrl");
                            image_prefix=image_prefix.replace("oldmediavendor","newmediavendor");
                            JSONArray jsonArray = response.getJSONArray("overlays");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SubBannerOverlaypojo pojo = new SubBannerOverlaypojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    pojo.setName(jsonObject.getString("name"));
                                }

                                if (jsonObject.has("changeTag")) {
                                    pojo.setChangeTag(jsonObject.getString("changeTag"));
                                }
                                if (jsonObject.has("image")) {
                                    pojo.setImage(image_prefix + jsonObject.getString("image"));
                                }
                                if (jsonObject.has("productId")) {
                                    pojo.setProductId(jsonObject.getString("productId"));
                                }
                                alSubOverlays.add(pojo);
                            }

                            rvAdapter = new RvAdapter(1);
                            rvOverlays.setAdapter(rvAdapter);
                            rvAdapter.notifyDataSetChanged();
                            dialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Downloads every URL in selectedUrls1 and saves each under the name at the same index, with a
     * non-cancelable progress dialog shown meanwhile. It then shows the downloaded folder in grid
     * mode 2.
     */
    class DownloadImage1 extends AsyncTask<String, String, Bitmap> {
        Bitmap bitmap;
        /**
         * The progress dialog is built together with the task, so each task has its own.
         */
        ProgressDialogWithNativeAd overlayDownload=new ProgressDialogWithNativeAd(NewEffectsActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            overlayDownload.show();
            overlayDownload.setCancelable(false);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Marks this activity's result as OK for whatever started it.
            setResult(RESULT_OK);
            overlayDownload.dismiss();
                dialog.dismiss();
            // Both branches pass packageId, so the folder shown is the one named by the last
            // category tapped.
            if (isOverlay) {
                showServerOverlay(packageId);
            } else {
                showServerSticker(packageId);
            }
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // A failed download is skipped and the loop moves to the next index. saveImage
                // runs on this worker thread.
                for (int i = 0; i < selectedUrls1.size(); i++) {
                    bitmap = getBitmapFromURL(selectedUrls1.get(i));
                    if (bitmap != null) {
                        saveImage(selectedNames1.get(i), 100, bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns only the last download's result, null if that one failed. onPostExecute does
            // not use it.
            return bitmap;
        }
    }
    /**
     * Writes one bitmap as a PNG named name plus .png in external storage plus folderName plus
     * filenameOverlay. It records the location in shareImageFileName, isFile, yourUri_overlays and
     * path, then asks the media scanner to index the file.
     */
    public void saveImage(String name, int quality, Bitmap bitmap) {
        String extStorageDirectory =Environment.getExternalStorageDirectory().toString()+folderName + filenameOverlay;
        File file = new File(extStorageDirectory);
        // The mkdirs result is not checked. If the directory is missing, opening the stream throws
        // FileNotFoundException, which is caught below, and nothing is saved.
        file.mkdirs();
        OutputStream output = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;

            shareImageFileName = extStorageDirectory + name + ".png";
                isFile = new File(extStorageDirectory, name + ".png");
                 yourUri_overlays = Uri.fromFile(isFile);
                output = new FileOutputStream(isFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(output);
                try {
                    // PNG is lossless, so Bitmap.compress ignores the quality value for it.
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, bufferedOutputStream);
                    bufferedOutputStream.flush();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                bufferedOutputStream.close();
                path = isFile.getPath();

            // Indexes the new file so galleries can find it. The completion callback does nothing.
            MediaScannerConnection.scanFile(NewEffectsActivity.this, new String[]{isFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * True only when a connectivity service exists and its active network reports connected. No
     * service or no active network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        boolean isAvaialble = false;
        if (null != connectivityManager) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isAvaialble = true;
            }
        }
        return isAvaialble;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the loader task if it is not already cancelled. Requests it has already issued
        // are not tracked here.
        if (loadInBackgroundClass != null) {
            if (!loadInBackgroundClass.isCancelled()) {
                loadInBackgroundClass.cancel(true);
            }
        }
    }

}
