/*
 * Decodes an image from a content or file Uri, or from a raw resource, on a background thread. It
 * shrinks the image so its longer side fits a pixel limit and turns it upright using EXIF or
 * MediaStore orientation. One shared instance holds the source, limit, mode and callback in public
 * fields, and loadBitmapAsync calls init, setSource, setCallback and execute in that order. Data
 * flows from resolveFilePath through a bounds pass, a sampled decode and rotateAndScale, and the
 * bitmap is then posted through mainHandler to a wrapped callback that destroys the shared
 * instance before handing the bitmap on.
 */
package com.telrania.photoPop.cutdemo.manual;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncBitmapCropPool {

    /**
     * Receives the decoded bitmap, or null when the source could not be opened or decoded; execute
     * invokes it through mainHandler.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap resultBitmap);
    }

    /**
     * Values of mode: execute decodes resourceId only when mode equals MODE_RESOURCE and treats
     * every other value as a Uri load.
     */
    public static int MODE_RESOURCE = 2;
    private static int MODE_URI = 1;

    private static AsyncBitmapCropPool sInstance;

    private ExecutorService executor;

    /**
     * Read only in resource mode; setSource leaves it unchanged, so a resource load needs this and
     * mode assigned directly.
     */
    public int resourceId;

    public Context context;

    /**
     * Upper bound in pixels for the longer side of the result; it is passed on as the sampleSize
     * argument of the decode methods.
     */
    public int maxSize;

    public Uri uri;

    public int mode = MODE_URI;

    /**
     * Null until init runs, and null again after destroy.
     */
    public static AsyncBitmapCropPool getInstance() {
        return sInstance;
    }

    /**
     * Keeps an existing instance but always replaces its executor; ExecutorService.shutdown on the
     * old one still lets already submitted tasks run.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncBitmapCropPool();
        }
        sInstance.createExecutor();
    }

    /**
     * Clears the singleton after shutting it down, so the next init builds a new instance with a
     * new Handler.
     */
    public static void destroy() {
        if (sInstance != null) {
            sInstance.shutdown();
        }
        sInstance = null;
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the instance, which is the
     * thread that first calls init; results arrive on that thread, and construction throws on a
     * thread without a Looper.
     */
    public final Handler mainHandler = new Handler();

    BitmapCallback callback;

    /**
     * One-shot entry point: reuses or creates the shared instance, points it at uri with size as
     * the longest-side limit, and wraps callback so the pool is torn down on delivery. Because the
     * wrapper calls destroy before the caller's callback, a new load started inside onBitmapLoaded
     * gets a fresh instance.
     */
    public static void loadBitmapAsync(final Context ctx, Uri uri, int size, final BitmapCallback callback) {
        init(ctx);
        AsyncBitmapCropPool pool = AsyncBitmapCropPool.getInstance();
        pool.setSource(ctx, uri, size);
        pool.setCallback(new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                AsyncBitmapCropPool.destroy();
                callback.onBitmapLoaded(bitmap);
            }
        });
        pool.execute();
    }

    /**
     * A pool of one thread runs decodes one at a time in submission order.
     */
    public void createExecutor() {
        if (executor != null) {
            shutdown();
        }
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Clearing context does not reach a queued or running task, which holds its own copy taken in
     * execute.
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
        context = null;
    }

    public void setSource(Context context, Uri uri, int maxSize) {
        this.context = context;
        this.uri = uri;
        this.maxSize = maxSize;
        // A Uri source always switches back to Uri mode, even if mode was MODE_RESOURCE before.
        this.mode = MODE_URI;
    }

    public void setCallback(BitmapCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs init to have created the executor first.
     */
    public void execute() {
        // The task keeps this load's sources and callback: a later load or destroy on the shared
        // pool changes the fields, not this decode.
        final Context context = this.context;
        final Uri uri = this.uri;
        final int mode = this.mode, resourceId = this.resourceId, maxSize = this.maxSize;
        final BitmapCallback callback = this.callback;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                // Runs on the executor thread; a null result from an unreadable source is posted
                // like any other.
                bitmap = mode == MODE_RESOURCE ? decodeResource(context, resourceId, maxSize) : decodeUri(context, uri, maxSize);
                // Posting through the Handler moves the callback off the executor thread onto the
                // Handler's Looper thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBitmapLoaded(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns document and content Uris into file Uris by looking up the MediaStore _data column, so
     * EXIF can be read from a path. Below API 19, or for a file Uri, the input comes back
     * unchanged. Any exception also falls back to the original Uri, including the
     * NullPointerException from new File(null) when no row or path is found.
     */
    private static Uri resolveFilePath(Context ctx, Uri photoUri) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                if (DocumentsContract.isDocumentUri(ctx, photoUri)) {
                    final String docId = DocumentsContract.getDocumentId(photoUri);
                    if ("com.android.providers.media.documents".equals(photoUri.getAuthority())) {
                        // A media document id has the form type:number, e.g. image:42, and the
                        // part after the colon is the row _ID used in the selection.
                        final String id = docId.split(":")[1];
                        String imagePath = queryDataColumn(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + id);
                        return Uri.fromFile(new File(imagePath));
                    } else if ("com.android.providers.downloads.documents".equals(photoUri.getAuthority())) {
                        // A downloads document id is parsed as a long row id and appended to the
                        // public downloads Uri; a non-numeric id throws and is caught below.
                        final Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        String imagePath = queryDataColumn(ctx, contentUri, null);
                        return Uri.fromFile(new File(imagePath));
                    }

                } else if ("content".equalsIgnoreCase(photoUri.getScheme())) {
                    // A plain content Uri is queried directly for its _data column.
                    String imagePath = queryDataColumn(ctx, photoUri, null);
                    return Uri.fromFile(new File(imagePath));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return photoUri;
        }
        return photoUri;
    }

    /**
     * Returns the _data value of the first row matching selection, or null when the query yields
     * no row.
     */
    public static String queryDataColumn(Context ctx, Uri contentUri, String selection) {
        final String column = MediaStore.Images.Media.DATA;
        Cursor cursor = ctx.getContentResolver().query(contentUri, null, selection, null, null);
        String string = null;
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(column);
            string = cursor.getString(column_index);
        }
        cursor.close();
        return string;
    }

    /**
     * sampleSize here is the longest-side limit in pixels, not a BitmapFactory sample factor. It
     * serves both as the requested width and height for the sampled decode and as the final
     * scaling bound. Returns null when imageUri is null or the resolved source cannot be opened.
     */
    public static Bitmap decodeUri(Context ctx, Uri imageUri, int sampleSize) {
        if (imageUri == null) {
            return null;
        }
        imageUri = resolveFilePath(ctx, imageUri);
        // -1 means unknown; rotateAndScale skips rotation for both -1 and 0.
        int orientation = -1;
        String scheme = imageUri.getScheme();
        Bitmap img = null;
        if (scheme != null) {
            // A file Uri reads EXIF from its path, while a content Uri asks MediaStore for stored
            // degrees; a failure leaves orientation at -1.
            if (scheme.equalsIgnoreCase("file")) {
                try {
                    ExifInterface exif = new ExifInterface(imageUri.getPath());

                    orientation = (int) orientationToDegrees(exif
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (scheme.equalsIgnoreCase("content")) {
                try {
                    orientation = getOrientationFromMediaStore(ctx, Uri.parse(imageUri.toString()));
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            InputStream stream = null;
            try {
                stream = ctx.getContentResolver().openInputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            BitmapFactory.Options bounds = decodeBounds(stream);
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bounds pass consumed the first stream, so a second one is opened for the pixel
            // decode.
            InputStream input = null;
            try {
                input = ctx.getContentResolver().openInputStream(imageUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            img = decodeSampled(input, bounds, sampleSize, sampleSize);
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A Uri without a scheme is treated as a bare filesystem path and opened with
            // FileInputStream on its string form.
            try {
                orientation = getExifRotation(imageUri.getPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(imageUri.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            BitmapFactory.Options bounds = decodeBounds(stream);
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileInputStream input = null;
            try {
                input = new FileInputStream(imageUri.toString());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            img = decodeSampled(input, bounds, sampleSize, sampleSize);
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Sampling only roughly shrinks the image, so rotateAndScale applies the exact limit: 1400
        // wide with a limit of 1000 samples at 1 and is scaled to 1000 here.
        return rotateAndScale(img, orientation, sampleSize);
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; normal, mirrored, missing or
     * unreadable data all give 0.
     */
    public static int getExifRotation(String imagePath) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }

    /**
     * Resource counterpart of decodeUri: bounds come from decodeResourceBounds, pixels from a raw
     * resource stream, and no rotation is applied; any exception gives null.
     */
    public static Bitmap decodeResource(Context ctx, int resourceId, int sampleSize) {
        BitmapFactory.Options options = decodeResourceBounds(ctx.getResources(), resourceId);
        try {
            InputStream input = ctx.getResources().openRawResource(resourceId);

            Bitmap decoded = decodeSampled(input, options, sampleSize, sampleSize);
            input.close();
            return rotateAndScale(decoded, 0, sampleSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reuses the options object from the bounds pass: it sets the sample factor and turns
     * bounds-only mode off before decoding the whole stream.
     */
    public static Bitmap decodeSampled(InputStream input, BitmapFactory.Options bounds, int reqWidth, int reqHeight) {
        bounds.inSampleSize = calculateSampleSize(bounds, reqWidth, reqHeight);
        bounds.inJustDecodeBounds = false;
        bounds.inPurgeable = true;
        bounds.inInputShareable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bounds);
        return bitmap;
    }

    /**
     * Returns the _data path of the first row, or an empty string when the query returns null or
     * no rows; getColumnIndexOrThrow throws if the column is absent.
     */
    public static String getDataPath(Context ctx, Uri uri) {
        Cursor cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        String picturePath = "";
        if (cursor == null || !cursor.moveToFirst()) {
        } else {
            picturePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        }
        if (cursor != null) {
            cursor.close();
        }

        return picturePath;
    }

    /**
     * With inJustDecodeBounds set, decodeStream allocates no pixels and only fills the out fields
     * such as outWidth and outHeight, reading through the stream.
     */
    public static BitmapFactory.Options decodeBounds(InputStream input) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, bounds);
        return bounds;
    }

    /**
     * Picks the larger of the rounded width and height ratios. E.g. 4000x3000 with a request of
     * 1000 gives ratios 4 and 3, so 4 and about 1000x750. Rounding means 1400x900 gives
     * round(1.4)=1 and no downsampling; BitmapFactory uses the nearest lower power of two, so 3
     * acts as 2.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            float ratio = (float) width / (float) reqWidth;
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round(ratio);
            inSampleSize = heightRatio <= widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }

    /**
     * Bounds-only decode of a resource, used by decodeResource to pick the sample factor; any
     * bitmap returned is recycled.
     */
    public static BitmapFactory.Options decodeResourceBounds(Resources re, int resourceId) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeResource(re, resourceId, bounds);
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        return bounds;
    }

    /**
     * Rotates by angle, then scales so the longer side equals sampleSize while keeping the aspect
     * ratio; smaller images keep their size. The input is recycled whenever a new bitmap replaces
     * it, so callers must not use decoded afterwards.
     */
    protected static Bitmap rotateAndScale(Bitmap decoded, int angle, int sampleSize) {
        if (decoded == null)
            return null;
        Bitmap result = decoded;
        if (angle != -1 && angle != 0) {
            Matrix rotateMatrix = new Matrix();
            // createBitmap with this matrix yields the turned image, so 90 and 270 swap width and
            // height before the size limit is applied.
            rotateMatrix.setRotate(angle, decoded.getWidth(), decoded.getHeight());
            result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotateMatrix, true);
            if (result != decoded && !decoded.isRecycled()) {
                decoded.recycle();
            }
            decoded = result;
        }
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        // With a limit of 800, 1200x600 has aspect 2, giving width 800 and height 400; 500x1000
        // takes the else branch, giving height 800 and width 400. A square also takes the else
        // branch.
        if (decoded != null && (Math.max(decoded.getWidth(), decoded.getHeight()) >= sampleSize)) {
            float aspect = (float) decoded.getWidth() / (float) decoded.getHeight();
            if (aspect > 1) {
                width = width > sampleSize ? sampleSize : width;
                height = (int) ((float) width / aspect);
            } else {
                height = height > sampleSize ? sampleSize : height;
                width = (int) ((float) height * aspect);
            }
        }
        try {
            // On OutOfMemoryError the nested fallbacks try smaller sizes, and an error on the last
            // attempt propagates to the caller.
            result = Bitmap.createScaledBitmap(decoded, width, height, true);
        } catch (OutOfMemoryError e) {
            // each retry starts again from the computed target size
            float targetWidth = width;
            float targetHeight = height;
            try {
                // Each retry asks for less: 0.9, 0.8 and 0.6 of the target, e.g. 1000 becomes 900,
                // 800 and 600.
                result = Bitmap.createScaledBitmap(decoded, (int) (targetWidth * 0.9f), (int) (targetHeight * 0.9f), true);
            } catch (OutOfMemoryError e2) {
                try {
                    result = Bitmap.createScaledBitmap(decoded, (int) (targetWidth * 0.8f), (int) (targetHeight * 0.8f), true);
                } catch (OutOfMemoryError e3) {
                    result = Bitmap.createScaledBitmap(decoded, (int) (targetWidth * 0.6f), (int) (targetHeight * 0.6f), true);
                }
            }

        }
        width = result.getWidth();
        height = result.getHeight();
        Log.v("t", String.valueOf(width) + String.valueOf(height));

        // Frees the rotated or decoded source once a distinct scaled copy exists.
        if (decoded != result) {
            decoded.recycle();
        }
        return result;
    }

    /**
     * Reads the MediaStore orientation column, in degrees, from the first row. A null cursor, no
     * rows or an SQLiteException give -1, and the finally block closes the cursor on every path.
     */
    public static int getOrientationFromMediaStore(Context context, Uri imageUri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            cursor = context.getContentResolver()
                    .query(imageUri, projection, null, null, null);
            if (cursor == null) {
                return -1;
            }
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return -1;
            }
        } catch (SQLiteException e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF rotate constants and 0 for any other value.
     */
    public static float orientationToDegrees(int orientation) {
        float rotationDegrees = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationDegrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationDegrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationDegrees = 270;
        }
        return rotationDegrees;
    }
}
