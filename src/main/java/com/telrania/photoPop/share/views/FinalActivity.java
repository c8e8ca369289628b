/*
 * Shows the finished photo once editing is done, and lets the user save, share and rate it.
 * onCreate stamps a watermark onto the public static sharebitmap and hands it to
 * SaveFinalBitmapTask, whose callback fills finalImagePath and shareFile; the Facebook, Instagram
 * and general share buttons read those two fields, so they depend on the save having finished. A
 * visit counter in this activity's preferences shows a rating dialog every third visit until the
 * user marks the rating as given. When online, JsonClass runs moreApps, which looks up a Parse
 * record, fetches the JSON file it points to with Volley and fills alExitApps for the grid.
 * loadBanners follows the same Parse-then-Volley path into al_banner.
 */
package com.telrania.photoPop.share.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.photoPop.R;
import com.telrania.photoPop.application.model.PhotoPopApplication;
import com.telrania.photoPop.backgroundTasks.SaveFinalBitmapTask;
import com.telrania.photoPop.share.models.BannerPOJO;
import com.telrania.photoPop.start.models.AppSettings;
import com.telrania.photoPop.utils.MyUtils;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinalActivity extends Activity {
    /**
     * Status text view, looked up in onCreate.
     */
    private TextView videoStatus;
    /**
     * Path or URI string reported by the save task's callback, and null until that callback runs.
     * On Android Q and later it is passed to Uri.parse when sharing; below Q it is wrapped in a
     * File.
     */
    private String finalImagePath;
    LayoutInflater inflater;
    ImageView ivMore;
    JsonClass jsonClass;
    File isfile;
    RelativeLayout llgallery, llFacebook, llInstagram, llShare;
    TextView tvSavedToGallery;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    Animation moreAppAnimation;
    /**
     * Promotion entries that makeJsonObjectRequest appends and RV_banner_adapter reads. Nothing
     * here clears the list, so a second response adds to the first.
     */
    ArrayList<BannerPOJO> al_banner;
    /**
     * Apps listed in the more-apps grid. makeJsonObjectRequestMoreApps clears the list before
     * refilling it, so each response replaces the previous list.
     */
    ArrayList<AppSettings> alExitApps;
    RvExitAdapter rvExitAdapter;

    RelativeLayout llMore;
    String nameFile;
    String filaname = "/NamePics";
    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them.
     * onCreate replaces it with a watermarked copy, which sharePhotoToFacebook and the
     * permission-result save then use.
     */
    public static Bitmap sharebitmap;
    String shareImageFileName;
    RV_banner_adapter rv_banner_adapter;


    AppCompatImageView bt_cancel;
    AppCompatImageView bt_close;
    AppCompatTextView btSuggestions, btRating, btAlreadyGiven;
    /**
     * Rating prompt built once in onCreate and shown only when the visit counter allows it.
     */
    Dialog ratingDialog;
    RelativeLayout rl_star;
    CardView mCvYes, mCvNo;
    SharedPreferences.Editor editor;
    /**
     * Preferences from getPreferences, so the "count" and "Given" keys belong to this activity
     * alone.
     */
    SharedPreferences sharedPreferences;
    /**
     * Number of earlier visits read from preferences, before this visit is added.
     */
    int count;
    boolean alreadyGiven;
    private MyUtils myUtils;
    private SaveFinalBitmapTask mSaveFinalBitmapTask;
    /**
     * File for the saved image, set in the same callback as finalImagePath; the general share
     * button reads it below Android Q.
     */
    private File shareFile;
    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult to tell
     * this request apart from others.
     */
    private final int REQUEST_CODE_SAVE_PERMISSION = 1;
    /**
     * Created again on every resume, so onPause has a current timer to cancel.
     */
    private Timer timer;

    /**
     * Starts a timer that fires right away and then every 2000 ms. Timer tasks run on the timer's
     * own background thread, so each tick posts updateAnim to the UI thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateAnim();
                        }
                    });
                }
            }, 0, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // The timer onResume started ends with the visit; the next resume starts another.
    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
    }

    /**
     * Runs on the UI thread on every timer tick and reloads the shake animation into
     * moreAppAnimation.
     */
    private void updateAnim() {
        moreAppAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
    }

    /**
     * Builds all the views and the rating dialog, updates the visit counter, starts the more-apps
     * fetch and the image save, and then attaches every click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws, so
        // these two calls come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_final);
        al_banner = new ArrayList<>();
        jsonClass = new JsonClass();
        alExitApps = new ArrayList<>();
        recyclerView = findViewById(R.id.rv_banner);
        // Four-column grid that makeJsonObjectRequestMoreApps later attaches to recyclerView.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
        rv_banner_adapter = new RV_banner_adapter();
        videoStatus = findViewById(R.id.tv_video_status);



        llFacebook = findViewById(R.id.llFacebook);
        llgallery = findViewById(R.id.llgallery);
        llInstagram = findViewById(R.id.llInstagram);
        llShare = findViewById(R.id.llShare);
        llMore = findViewById(R.id.llMore);
        tvSavedToGallery = findViewById(R.id.tvSavedToGallery);
        inflater = LayoutInflater.from(this);

        ivMore = findViewById(R.id.playstore);

        // The dialog's buttons are found here, while their listeners are set further down.
        ratingDialog = new Dialog(this);
        ratingDialog.setContentView(R.layout.rating_dialog);
        // Back and outside touches are ignored, so the dialog closes only through one of its own
        // buttons.
        ratingDialog.setCancelable(false);
        btSuggestions = ratingDialog.findViewById(R.id.btSuggestions);
        btRating = ratingDialog.findViewById(R.id.btRating);
        btAlreadyGiven = ratingDialog.findViewById(R.id.btAlreadyGiven);
        bt_cancel = ratingDialog.findViewById(R.id.bt_cancel);
        bt_close = ratingDialog.findViewById(R.id.bt_ok);
        rl_star = ratingDialog.findViewById(R.id.rl_star);
        mCvNo = ratingDialog.findViewById(R.id.cv_no);
        mCvYes = ratingDialog.findViewById(R.id.cv_yes);

        sharedPreferences = getPreferences(MODE_PRIVATE);
        // The dialog shows when the stored count is a multiple of three. Stored values go 0, 1, 2,
        // 3..., so it appears on visits 1, 4, 7 and so on, until "Given" is true.
        count = sharedPreferences.getInt("count", 0);
        alreadyGiven = sharedPreferences.getBoolean("Given", false);
        if (count % 3 == 0 && !alreadyGiven) {
            ratingDialog.show();
        }
        // The count goes up on every visit, whether or not the dialog was shown.
        editor = sharedPreferences.edit();
        editor.putInt("count", count + 1);
        editor.apply();

// The more-apps lookup starts only when a network is connected, so offline visits leave the grid
// empty.
if (isNetworkAvailable()) {
            if (PhotoPopApplication.purchase != 1) {


                FrameLayout frameLayout =  findViewById(R.id.fl_adplaceholder);
            }
            // An AsyncTask runs only once. jsonClass is created fresh in each onCreate, so this
            // call happens once per instance.
            jsonClass.execute();
        }
        CardView cvFacebook = findViewById(R.id.cvFacebook);
        CardView cvInstagram = findViewById(R.id.cvInstagram);
        // From Android Q on, the Facebook and Instagram cards are hidden, although their click
        // listeners are still set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cvFacebook.setVisibility(View.GONE);
            cvInstagram.setVisibility(View.GONE);
        } else {
            cvFacebook.setVisibility(View.VISIBLE);
            cvInstagram.setVisibility(View.VISIBLE);
        }
        nameFile= UUID.randomUUID().toString();
        // Watermark height is 6% of the image height, in the bottom-right corner. A null bitmap
        // skips both this step and the save, and the toast below appears instead.
        if (sharebitmap != null) {
            sharebitmap = addWatermark(sharebitmap, BitmapFactory.decodeResource(getResources(), R.drawable.watermark), 0.06f);

        }
        try {
            // The callback is the only place that sets finalImagePath and shareFile, so shares
            // started before it runs find both fields null.
            mSaveFinalBitmapTask = new SaveFinalBitmapTask(FinalActivity.this, finalImagePath -> {
                FinalActivity.this.finalImagePath=finalImagePath;
                shareFile=new File(finalImagePath);
            });
            if (sharebitmap!=null) {
                mSaveFinalBitmapTask.execute(sharebitmap);
            }else{
                Toast.makeText(this, "Unable to save image!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        // "Already given" and "No" both set "Given" to true, which stops the dialog for good. The
        // cancel and close buttons only dismiss it, so it returns three visits later.
        btAlreadyGiven.setOnClickListener(v -> {
            editor = sharedPreferences.edit();
            editor.putBoolean("Given", true);
            editor.apply();
            ratingDialog.dismiss();
        });
        mCvNo.setOnClickListener(v -> {
            editor = sharedPreferences.edit();
            editor.putBoolean("Given", true);
            editor.apply();
            ratingDialog.dismiss();
        });
        bt_cancel.setOnClickListener(v -> ratingDialog.dismiss());
        bt_close.setOnClickListener(v -> ratingDialog.dismiss());
        // Opens a plain-text send intent with a fixed recipient and subject. It is started without
        // a chooser.
        btSuggestions.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mailbox.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Photo Pop Suggestions");
            startActivity(intent);
            ratingDialog.dismiss();
        });
        btRating.setOnClickListener(v -> {
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            ratingDialog.dismiss();
        });
        mCvYes.setOnClickListener(v -> {
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            ratingDialog.dismiss();
        });
        rl_star.setOnClickListener(v -> {
            String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
            ratingDialog.dismiss();
        });
        // Gallery just closes this screen.
        llgallery.setOnClickListener(v -> finish());
        // Checks the network, then whether the Facebook app is installed, then builds a send
        // intent aimed at that package. Below Q the URI comes from FileProvider on N and later, or
        // a file URI before N. It is sent only if resolveActivity finds a handler, and in that
        // case sharePhotoToFacebook runs first.
        llFacebook.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                if (appInstalledOrNot("com.facebook.katana")) {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/png");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(finalImagePath));
                            sendIntent.setPackage("com.facebook.katana");
                            if(sendIntent.resolveActivity(getPackageManager())!=null) {
                                sharePhotoToFacebook();
                                startActivity(sendIntent);
                            }else{
                                Toast.makeText(this, "Facebook app not available", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Uri photoUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                photoUri = FileProvider.getUriForFile(FinalActivity.this, getPackageName() + ".provider", new File(finalImagePath));
                            } else {
                                photoUri = Uri.fromFile(new File(finalImagePath));
                            }
                            sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                            sendIntent.setPackage("com.facebook.katana");
                            if(sendIntent.resolveActivity(getPackageManager())!=null) {
                                sharePhotoToFacebook();
                                startActivity(sendIntent);
                            }else{
                                Toast.makeText(this, "Facebook app not available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (ActivityNotFoundException ne) {
                        Toast.makeText(FinalActivity.this, "Unable to find play store app", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FinalActivity.this, "App not installed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        });
        // Same flow as the Facebook button, but without the resolveActivity check. A missing
        // handler is caught as ActivityNotFoundException, and any other exception is only logged.
        llInstagram.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                if (appInstalledOrNot("com.instagram.android")) {
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/png");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(finalImagePath));
                            sendIntent.setPackage("com.instagram.android");
                            startActivity(sendIntent);
                        } else {
                            Uri photoUri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                photoUri = FileProvider.getUriForFile(FinalActivity.this, getPackageName() + ".provider", new File(finalImagePath));
                            } else {
                                photoUri = Uri.fromFile(new File(finalImagePath));
                            }

                            sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                            sendIntent.setPackage("com.instagram.android");
                            startActivity(sendIntent);
                        }
                    } catch (ActivityNotFoundException ne) {
                        Toast.makeText(FinalActivity.this, "Unable to share", Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(FinalActivity.this, "App not installed", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show();
            }
        });
        // Sends the image through the system chooser. The URI comes from finalImagePath on Q and
        // later, and from shareFile below Q.
        llShare.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra("sms/body", "PhotoPop");
            i.setType("image/png");
            i.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App - PhotoPop... ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later, the shared URI comes from finalImagePath, not shareFile; it is
                // null until the save has finished.
                if (finalImagePath == null) {
                    Toast.makeText(FinalActivity.this, "Unable to Share!", Toast.LENGTH_SHORT).show();
                    return;
                }
                i.putExtra(Intent.EXTRA_STREAM, Uri.parse(finalImagePath));
                startActivity(Intent.createChooser(i, "Share image by..."));
            } else{
                // On N through P, any exception while building the provider URI shows the same
                // failure toast instead of crashing. One example is shareFile still being null
                // before the save finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", shareFile));
                        startActivity(Intent.createChooser(i, "Share image by..."));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(FinalActivity.this, "Unable to Share!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Before N, a file: URI built by string concatenation from shareFile is shared
                    // directly.
                    i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:" + shareFile));
                    startActivity(Intent.createChooser(i, "Share image by..."));
                }
            }
        });
        // Opens a fixed developer page on the store web site, but only when a network is
        // connected.
        llMore.setOnClickListener(v -> {
            if (isNetworkAvailable()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
            } else {
                Toast.makeText(FinalActivity.this, "Check your Internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Closes the activity; the Yes button of the back-press dialog calls it.
     */
    private void showInterstitial() {
        finish();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package the PackageManager cannot see, and
     * that exception is the only thing that turns the result false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Runs moreApps off the UI thread. moreApps only starts Parse's own background query, so
     * doInBackground returns quickly and the list arrives later through callbacks.
     */
    public class JsonClass extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            moreApps();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread once moreApps returns, which need not be after the list has
            // arrived. It asks the text view's parent to treat the text view as its focused child.
            tvSavedToGallery.getParent().requestChildFocus(tvSavedToGallery, tvSavedToGallery);

        }
    }

    /**
     * Builds share content from the watermarked sharebitmap and calls ShareApi.share with a null
     * callback, so success or failure is not reported here.
     */
    private void sharePhotoToFacebook() {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(sharebitmap).setCaption("Give me my codez or I will ... you know, do that thing you don't like!").build();

        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

        ShareApi.share(content, null);
    }

    // Draws the watermark, scaled to the given fraction of the image height, in the bottom-right corner.
    public static Bitmap addWatermark(Bitmap originalBitmap, Bitmap watermarkBitmap, float heightRatio) {
        int w = originalBitmap.getWidth();
        int h = originalBitmap.getHeight();

        // Draws onto a new ARGB_8888 bitmap of the same size, so the bitmap passed in is not drawn
        // on.
        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Filtering, dither and anti-alias flags smooth the scaled watermark edges.
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, p);

        // The scale makes the watermark's height the requested fraction of the image height. For
        // example, h = 1000, heightRatio = 0.06 and a 200 px tall watermark give 60 / 200 = 0.3.
        float scale = (h * heightRatio) / watermarkBitmap.getHeight();
        Matrix wm = new Matrix();
        wm.postScale(scale, scale);
        RectF r = new RectF(0, 0, watermarkBitmap.getWidth(), watermarkBitmap.getHeight());

        // mapRect turns r into the watermark's scaled size. Continuing the example, a 400×200
        // watermark becomes 120×60, and on an 800-wide image the translate is (680, 940), so its
        // bottom-right corner meets the image's.
        wm.mapRect(r);
        // postTranslate applies after the scale, so the offset is in output pixels and is not
        // itself scaled.
        wm.postTranslate(w - r.width(), h - r.height());

        canvas.drawBitmap(watermarkBitmap, wm, p);

        return resultBitmap;
    }


    /**
     * Returns false at the first permission not granted. An empty array returns true.
     */
    private boolean isPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestForPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_SAVE_PERMISSION);
    }

    /**
     * Only grantResults[0] is checked. On a grant the save is retried with a new
     * SaveFinalBitmapTask, because an AsyncTask that has already run cannot be executed again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_SAVE_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    mSaveFinalBitmapTask = new SaveFinalBitmapTask(FinalActivity.this, finalImagePath -> {
                        FinalActivity.this.finalImagePath=finalImagePath;
                        shareFile=new File(finalImagePath);
                    });
                    mSaveFinalBitmapTask.execute(sharebitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Writes finalBitmap as a JPEG under the app-named folder on external storage. quality is the
     * JPEG quality, 0 to 100.
     */
    public void SaveImage(String name, int quality, Bitmap finalBitmap) {
        // The folder is external storage root plus "/" plus the app_name string. The file goes
        // inside it under name + ".jpg".
        String root = Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.app_name);

        File myDir = new File(root);
        // mkdirs returns false when the folder already exists; its result is ignored and the
        // folder is simply used.
        myDir.mkdirs();
        BitmapFactory.Options options;
        try {
            options = new BitmapFactory.Options();
            options.inSampleSize = 5;

            shareImageFileName = root +name +".jpg";

            isfile = new File(root, name +".jpg");
            FileOutputStream out = new FileOutputStream(isfile);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            try {
                // A NullPointerException from a null bitmap is caught and logged, and the stream
                // is still closed below, leaving an empty file.
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                bos.flush();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            bos.close();
            // Asks the media scanner to index the new file so gallery apps can list it. The
            // completion callback does nothing.
            MediaScannerConnection.scanFile(this,
                    new String[]{isfile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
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
     * Queries the Parse class AppXML for the first row whose refCode equals the constant. Only the
     * jsonFile and jsonChangeTag keys are fetched, and the file's URL is passed on to
     * makeJsonObjectRequest.
     */
    public void loadBanners(){
        try {
            ParseQuery<ParseObject> pq = ParseQuery.getQuery("AppXML");
            pq.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            pq.whereEqualTo("refCode", 539);
            pq.getFirstInBackground(new GetCallback<ParseObject>() {

                @Override
                public void done(ParseObject object, ParseException e) {
                    // A query error shows "Exception in Connection". A missing or mistyped
                    // jsonFile is caught and shows "No File Avail", and the request is skipped
                    // when offline.
                    if (e == null) {
                        try {
                            ParseFile file = null;
                            try {
                                file = (ParseFile) object.get("jsonFile");
                                if (isNetworkAvailable())
                                    makeJsonObjectRequest(file.getUrl());
                            } catch (Exception ex) {

                                Toast.makeText(FinalActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IllegalStateException se) {

                            Toast.makeText(FinalActivity.this, "No File Avail", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(FinalActivity.this, "Exception in Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception ex) {

            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * GETs the JSON file with no request body. Failures are ignored, because the error listener is
     * empty.
     */
    private void makeJsonObjectRequest(String url) {

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String imageUrl = response.getString("imageUrl").replace("formerstudio", "currentstudio");
                            JSONObject promoPackages = response.getJSONObject("promoPackages");
                            JSONArray packages = promoPackages.getJSONArray("packages");

                            for (int i = 0; i < packages.length(); i++) {
                                BannerPOJO item = new BannerPOJO();

                                JSONObject jsonObject = packages.getJSONObject(i);
                                // Entries without a packageId, and the entry for
                                // com.telrania.selfiecamera, are skipped. Every other optional
                                // field is copied only when present, so its getter may return
                                // null.
                                if (jsonObject.has("packageId")) {
                                    if (!jsonObject.getString("packageId").equals("com.telrania.selfiecamera")) {
                                        if (jsonObject.has("imageNew"))
                                            item.setImageNew(imageUrl + jsonObject.getString("imageNew"));
                                        if (jsonObject.has("promoApp"))
                                            item.setPromoApp(jsonObject.getString("promoApp"));
                                        if (jsonObject.has("refCode"))
                                            item.setRefCode(jsonObject.getString("refCode"));
                                        if (jsonObject.has("icon"))
                                            item.setIcon(imageUrl + jsonObject.getString("icon"));
                                        if (jsonObject.has("cta"))
                                            item.setCta(jsonObject.getString("cta"));
                                        if (jsonObject.has("version"))
                                            item.setVersion(jsonObject.getString("version"));
                                        if (jsonObject.has("packageDesc"))
                                            item.setPackageDesc(jsonObject.getString("packageDesc"));
                                        if (jsonObject.has("packageId"))
                                            item.setPackageId(jsonObject.getString("packageId"));
                                        if (jsonObject.has("packageName"))
                                            item.setPackageName(jsonObject.getString("packageName"));
                                        if (jsonObject.has("framesType"))
                                            item.setFrameType(jsonObject.getString("framesType"));
                                        al_banner.add(item);
                                    }
                                }
                            }
                            // Refreshes RV_banner_adapter once after all entries are added. A
                            // JSONException on a required key stops the loop, and entries added so
                            // far stay in the list without this refresh.
                            rv_banner_adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Adding request to request queue
        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Binds al_banner entries to ad_banner_layout rows: description text plus two images loaded by
     * Picasso.
     */
    private class RV_banner_adapter extends RecyclerView.Adapter<RV_banner_adapter.ViewHolder> {
        @NonNull
        @Override
        public RV_banner_adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.ad_banner_layout ,parent, false);
            return new RV_banner_adapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Binds nothing while the list is empty; getItemCount is then zero anyway.
            if (al_banner.size()>0) {
                holder.package_desc.setText(al_banner.get(holder.getAdapterPosition()).getPackageDesc());
                Picasso.get().load(al_banner.get(holder.getAdapterPosition()).getIcon()).into(holder.icon);
                Picasso.get().load(al_banner.get(holder.getAdapterPosition()).getImageNew()).into(holder.app_icon);

                // Both the row and its button open the entry's store page, and only when promoApp
                // is "1". The position is read at click time, so the right entry is used after the
                // list changes.
                holder.banner_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (al_banner.get(holder.getAdapterPosition()).getPromoApp().equals("1"))
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + al_banner.get(holder.getAdapterPosition()).getPackageId() + "&hl=en")));
                    }
                });

                holder.bt_banner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (al_banner.get(holder.getAdapterPosition()).getPromoApp().equals("1")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + al_banner.get(holder.getAdapterPosition()).getPackageId() + "&hl=en")));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() { return al_banner.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView app_icon,icon;
            TextView package_desc;
            LinearLayout banner_layout;
            Button bt_banner;

            ViewHolder(View view){
                super(view);
                banner_layout = view.findViewById(R.id.banner_layout);
                app_icon = view.findViewById(R.id.banner_icon_imageview);
                icon = view.findViewById(R.id.icon);
                package_desc = view.findViewById(R.id.packageDesc);
                bt_banner = view.findViewById(R.id.cta);
            }
        }
    }

    /**
     * Reports true only when the ConnectivityManager has an active network that says it is
     * connected. A missing manager or no active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected;
        if (connMgr != null) {
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
        return isConnected;
    }

    /**
     * Cancels the more-apps task with interruption if it is not already cancelled. This affects
     * only the AsyncTask itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(!jsonClass.isCancelled()){
            jsonClass.cancel(true);
        }
    }

    /**
     * Asks for confirmation instead of calling super, so back never closes the screen directly.
     * Yes calls showInterstitial to finish and No only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(FinalActivity.this);
        // The content view is passed only so the inflated layout gets proper layout params.
        // attachToRoot is false, so the dialog owns the view.
        @SuppressLint("RestrictedApi")
        View mView = LayoutInflater.from(FinalActivity.this).inflate(R.layout.dialog_custom,
                this.findViewById(android.R.id.content), false);

        mBuilder.setView(mView);
        final CardView cv_yes = mView.findViewById(R.id.cv_yes);
        final CardView cv_no = mView.findViewById(R.id.cv_no);

        final AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.setCancelable(false);
        // A transparent window background lets the custom card layout's own shape show instead of
        // the default dialog frame.
        Objects.requireNonNull(mAlertDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        mAlertDialog.show();

        cv_yes.setOnClickListener(v -> {
            showInterstitial();
            mAlertDialog.cancel();

        });
        cv_no.setOnClickListener(v->{
            mAlertDialog.cancel();
        });
    }

    /**
     * Same Parse lookup as loadBanners but with a different refCode constant. It leads to
     * makeJsonObjectRequestMoreApps and prints both fetched values to standard output.
     */
    public void moreApps(){
        try {
            ParseQuery<ParseObject> pq = ParseQuery.getQuery("AppXML");
            pq.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            pq.whereEqualTo("refCode", 1854);
            pq.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // Errors are only logged here, with no toast. The exception from the
                    // missing-file case is printed, and the request is skipped when offline.
                    if (e  == null) {
                        try {
                            System.out.println("XML FILE:" + object.get("jsonFile"));
                            System.out.println("changeTag:" + object.get("jsonChangeTag"));
                            ParseFile file = null;
                            try {
                                file = (ParseFile) object.get("jsonFile");
                                if (isNetworkAvailable()) {
                                    makeJsonObjectRequestMoreApps(file.getUrl());
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } catch (IllegalStateException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e3) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the more-apps JSON and rebuilds the grid.
     */
    private void makeJsonObjectRequestMoreApps(String url) {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (alExitApps.size()>0)
                                alExitApps.clear();
                            // iconUrl has the same substring rewrite as in makeJsonObjectRequest
                            // and prefixes each icon. appUrl prefixes each appId, so a store base
                            // ending in "id=" plus "a.b" forms that app's link.
                            String icon = response.getString("iconUrl");
                            icon=icon.replace("formerstudio","currentstudio");
                            String playUrl = response.getString("appUrl");
                            JSONArray array=  response.getJSONArray("promoAds");

                            for (int i=0;i<array.length();i++){
                                JSONObject jsonObject = array.getJSONObject(i);
                                AppSettings appSettings=new AppSettings();
                                // name, icon and appId are required. A missing key throws
                                // JSONException, which ends the loop and skips the adapter setup
                                // below.
                                String name = jsonObject.getString("name");
                                String iconUrl = jsonObject.getString("icon");
                                String appId = jsonObject.getString("appId");
                                // The entry whose appId is com.telrania.photoPop is left out, so
                                // this app never lists itself.
                                if(!appId.equals("com.telrania.photoPop")){
                                    appSettings.setAppName(name);
                                    appSettings.setAppiconImage(icon+iconUrl);
                                    appSettings.setAppId(playUrl+appId);
                                    alExitApps.add(appSettings);
                                }
                            }
                            // A new adapter and the four-column manager are attached on every
                            // response, so the grid always reflects the freshly cleared and filled
                            // list.
                            rvExitAdapter = new RvExitAdapter();
                            recyclerView.setLayoutManager(gridLayoutManager);
                            recyclerView.setAdapter(rvExitAdapter);
                            // Nested scrolling is turned off so the list scrolls with its parent,
                            // not on its own.
                            recyclerView.setNestedScrollingEnabled(false);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Adding request to request queue
        PhotoPopApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /*
    EXIT APP ADAPTER
 */
    public class RvExitAdapter extends RecyclerView.Adapter<RvExitAdapter.ViewHolder> {

        /**
         * Binds alExitApps entries to app_row_layout rows.
         */
        @NonNull
        @Override
        public RvExitAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.app_row_layout, parent, false);
            return new RvExitAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Sets the name and loads the icon with ic_loader as a placeholder. A click opens the
            // stored appId string, which already holds the full store link, as a VIEW intent.
            if (alExitApps.size()>0) {
                holder.tv_exit.setText(alExitApps.get(position).getAppName());
                Picasso.get().load(alExitApps.get(position).getAppiconImage()).placeholder(R.drawable.ic_loader).into(holder.iv_exit);
                holder.ll_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adapter position is read at click time, so the click uses the entry
                        // currently shown in that row.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(alExitApps.get(holder.getAdapterPosition()).getAppId()));
                        startActivity(i);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return alExitApps.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{
            ImageView iv_exit;
            TextView tv_exit;
            LinearLayout ll_exit;

            ViewHolder(View view){
                super(view);
                iv_exit = view.findViewById(R.id.app_icon_imageview);
                tv_exit = view.findViewById(R.id.appname_textView);
                ll_exit = view.findViewById(R.id.ll_exit);
            }
        }
    }
}
