/*
 * Saves a bitmap as a PNG in a Pictures subfolder named after the app's name string, off the main
 * thread, and reports where it went. AsyncTask runs the steps in order: onPreExecute shows a
 * non-cancelable progress dialog, doInBackground saves, and onPostExecute dismisses the dialog and
 * passes a non-null result to the listener. On Android Q and later the bytes go through a new
 * MediaStore record and the result is a content URI string. Below Q a watermark is drawn first,
 * the file is written straight to public storage and then registered with MediaStore, and the
 * result is its absolute path. Only the first bitmap passed to execute is used.
 */
package com.telrania.photoPop.backgroundTasks;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.telrania.photoPop.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

public class SaveFinalBitmapTask extends AsyncTask<Bitmap, Void, String> {
    /**
     * Supplies resources, the dialog's context and the content resolver on the below-Q path.
     */
    private final WeakReference<Context> mWeakReference;
    private final ProgressDialog mProgressDialog;
    private final ISavingFinishedListener mISavingFinishedListener;
    /**
     * Supplies resources and the content resolver on the Q-and-later path.
     */
    private Context context;

    public SaveFinalBitmapTask(Context context, ISavingFinishedListener savingFinishedListener) {
        this.context = context;
        this.mWeakReference = new WeakReference<>(context);
        this.mISavingFinishedListener = savingFinishedListener;

        // Built in the constructor so it already exists when onPreExecute shows it.
        // Non-cancelable, so it stays up until code dismisses it.
        this.mProgressDialog = new ProgressDialog(mWeakReference.get());
        this.mProgressDialog.setMessage("Saving image...");
        this.mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isCancelled()) {
            this.mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(Bitmap... bitmaps) {
        // A task cancelled before this point skips all saving and yields null.
        if (isCancelled()) {
            return null;
        }

        String savedUri = null;
        // The RELATIVE_PATH column used below only exists from Q onward, so older versions take
        // the file path branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For example, "Pictures/" followed by the app name, which MediaStore resolves under
            // shared storage.
            final String relativeLocation = Environment.DIRECTORY_PICTURES
                    + File.separator + context.getResources().getString(R.string.app_name);
            // A random UUID plus ".png", so repeated saves cannot clash on display name.
            final String displayName = generateName();
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);
            Bitmap bitmap = bitmaps[0];
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            try {
                // If the write fails, savedUri stays null, and onPostExecute then dismisses the
                // dialog without calling the listener.
                savedUri = writePictureToFile(contentValues, byteArray).toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return savedUri;
        } else {
            // Only this branch adds the watermark; the Q branch saves the bitmap unchanged.
            return saveImage(getBitmapWithWaterMark(bitmaps[0]));
        }
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);

        // A null path, a failed save, only dismisses the dialog; the listener is not told.
        if (!isCancelled()) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (path != null && mISavingFinishedListener != null) {
                mISavingFinishedListener.onSavingFinished(path);
            }
        }
    }


    /**
     * Returns a new bitmap of the same size and config with the original drawn in and a watermark
     * scaled to one third of the image width, keeping its aspect ratio. For example, a 1200x900
     * image and a 400x100 watermark (ratio 4.0) give a 400x100 mark drawn at (800, 800).
     */
    private Bitmap getBitmapWithWaterMark(Bitmap bmp){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bmpWithWaterMark = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
        Bitmap waterMarkBmp = BitmapFactory.decodeResource(mWeakReference.get().getResources(), com.telrania.photoPop.R.drawable.watermark);

        float aspectRatioWaterMark = (float) waterMarkBmp.getWidth() / (float) waterMarkBmp.getHeight();
        // The width is divided by 3 as an int before the float division, so a 1000 px width gives
        // 333, not 333.33.
        Bitmap scaledWaterMark = Bitmap.createScaledBitmap(waterMarkBmp, bmp.getWidth() / 3, (int) (bmp.getWidth() / 3 / aspectRatioWaterMark), false);
        Canvas canvas = new Canvas(bmpWithWaterMark);
        // A null paint copies the original pixels with no filtering or alpha change.
        canvas.drawBitmap(bmp, 0, 0, null);

        // Watermark goes in the bottom-right corner
        canvas.drawBitmap(scaledWaterMark, bmp.getWidth() - scaledWaterMark.getWidth(), bmp.getHeight() - scaledWaterMark.getHeight(), paint);
        return bmpWithWaterMark;
    }

    /**
     * Creates the folder if needed and writes the bitmap to a file named from the current
     * Timestamp text plus ".png". Returns the absolute path, or null after dismissing the dialog
     * when the folder or file cannot be created or writing fails.
     */
    private String saveImage(Bitmap finalBitmap) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root, mWeakReference.get().getResources().getString(R.string.app_name));
        boolean checkCreationStatus = true;
        if (!myDir.exists()) {
            // mkdir makes only this last level, so the public Pictures folder must already exist.
            checkCreationStatus = myDir.mkdir();
        }
        if (checkCreationStatus) {
            String imageName = new Timestamp(new Date().getTime()).toString() + ".png";
            File file = new File(myDir.getAbsolutePath() + File.separator + imageName);
            try {
                // createNewFile returns false if a file with this name already exists, for example
                // from a save in the same millisecond, and that case returns null.
                if (file.createNewFile()) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        fileOutputStream.write(byteArrayOutputStream.toByteArray());
                    }
                    // Registers the path so the new file shows up in the gallery.
                    insertImageIntoGallery(file.getAbsolutePath());
                    return file.getAbsolutePath();
                } else {
                    mProgressDialog.dismiss();
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
            }
        } else {
            mProgressDialog.dismiss();
        }
        return null;
    }


    /**
     * Protected, so a subclass can override the naming scheme for the Q branch.
     */
    protected String generateName() {
        return UUID.randomUUID().toString() + ".png";
    }

    /**
     * Inserts a MediaStore record for the given values, then writes the bytes through an output
     * stream on its URI and returns that URI. On any IOException the half-made record is deleted
     * so no empty entry stays in the gallery, and the exception is rethrown to the caller.
     */
    private Uri writePictureToFile(ContentValues contentValues, byte[] bytes) throws IOException {

        Uri imageCollection;
        ContentResolver resolver = context.getContentResolver();
        Uri imageUri = null;
        imageCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            imageUri = resolver.insert(imageCollection, contentValues);
            if (imageUri == null) {
                throw new IOException("Failed to create new MediaStore record.");
            }

            try (OutputStream stream = resolver.openOutputStream(imageUri)) {
                if (stream == null) {
                    throw new IOException("Failed to get output stream.");
                }
                stream.write(bytes);
            }

        } catch (IOException e) {
            // Null here means the insert itself failed, so there is no record to remove.
            if (imageUri != null) {
                resolver.delete(imageUri, null, null);
            }

            throw e;
        }

        return imageUri;

    }


    /**
     * Receives the content URI string (Q and later) or the absolute file path (below Q); it is
     * only called after a successful save.
     */
    public interface ISavingFinishedListener {
        void onSavingFinished(String path);
    }


    /**
     * The DATA column carries the file path; DATE_TAKEN is set to the current time in
     * milliseconds.
     */
    private void insertImageIntoGallery(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.DATA, path);

        mWeakReference.get().getApplicationContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
