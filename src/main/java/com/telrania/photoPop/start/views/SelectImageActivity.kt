/*
 * Lets the user take a photo or pick one from the gallery, then prepares it for one of three
 * editors chosen by the "ActivityType" intent extra. Each source writes the image location into
 * the shared selectedImagePath and starts ImageConvertTask. That task loads the colour bitmap into
 * cImg and, for "photoPop" and "splash", a greyscale copy into gImg. "spiral" and "splash" then
 * open their editor directly. "photoPop" runs InitializeModelAsyncTask and then
 * LoadSegmentsAsyncTask, which builds mFirstSetupBitmap and opens ColorSplashActivity. Every step
 * hands data to the next through companion-object statics, so each step must run only after the
 * previous one has filled them.
 */
package com.telrania.photoPop.start.views

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat

import com.dailystudio.GlobalContextWrapper
import com.dailystudio.app.utils.BitmapUtils
import com.dailystudio.development.Logger
import com.telrania.photoPop.R
import com.telrania.photoPop.application.model.PhotoPopApplication
import com.telrania.photoPop.deeplab.SegmentBitmap
import com.telrania.photoPop.deeplab.ml.DeeplabModel
import com.telrania.photoPop.deeplab.utils.FilePickUtils
import com.telrania.photoPop.popcolor.ColorSplashActivity
import com.telrania.photoPop.spiral.views.SpiralActivity
import com.telrania.photoPop.splash.views.SplashShapeActivity
import com.telrania.photoPop.utils.CustomImagePickerComponents
import com.telrania.photoPop.utils.ImageUtils
import com.telrania.photoPop.utils.PixtorUtils
import com.telrania.photoPop.utils.ResizeImage
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.ImagePickerComponentsHolder
import com.esafirm.imagepicker.features.ImagePickerConfig
import com.esafirm.imagepicker.features.ImagePickerMode
import com.esafirm.imagepicker.features.ImagePickerSavePath
import com.esafirm.imagepicker.features.ReturnMode
import com.esafirm.imagepicker.features.registerImagePicker
import com.esafirm.imagepicker.features.toFiles
import com.esafirm.imagepicker.model.Image
import com.google.android.gms.ads.formats.UnifiedNativeAd

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.sql.DriverManager

import kotlin.math.max

/**
 * Implements Animation.AnimationListener, but its three callbacks are empty, so attaching it to
 * animLeft adds no behaviour.
 */
class SelectImageActivity : AppCompatActivity(), Animation.AnimationListener {

    /**
     * Read from the "ActivityType" extra in onCreate. Only "photoPop", "splash" and "spiral" lead
     * anywhere; with null or any other value the image is loaded and nothing is opened.
     */
    var mActivityType: String? = null
    var animLeft: Animation? = null
    /**
     * Filled from the display metrics in onCreate; ImageConvertTask reads the width again itself
     * instead of using these.
     */
    var screenHeight = 0
    var screenWidth = 0
    private var videoStatus: TextView? = null
    var cam: ImageView? = null
    var gal: ImageView? = null
    var flAd: FrameLayout? = null
    private var nativeAd: UnifiedNativeAd? = null
    var ivSplashScreen: ImageView? = null
    var scale: Animation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_select)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
        videoStatus = findViewById(R.id.tv_video_status)
        mActivityType = intent.getStringExtra("ActivityType")
        cam = findViewById(R.id.cam)
        gal = findViewById(R.id.gal)
        // mProgressContainer is a companion static, so the nested static task classes can show and
        // hide it. It must be set here before any task runs, because every task dereferences it
        // with !!.
        mProgressContainer = findViewById(R.id.loadbaritem)
        flAd = findViewById(R.id.flAd)
        ivSplashScreen = findViewById(R.id.ivSplashScreen)
        scale = AnimationUtils.loadAnimation(applicationContext, R.anim.scale)
        if (isNetworkAvailable()) {
            if(PhotoPopApplication.purchase != 1) {
                val frameLayout: FrameLayout = findViewById(R.id.fl_adplaceholder)
            }
        }
        // Asks only when at least one permission from permissions() is missing. Request code 1
        // here goes to onRequestPermissionsResult, not to onActivityResult.
        if(!hasPermissions(this, *permissions())) {
            ActivityCompat.requestPermissions(this, permissions(), 1)
        }
        val cameraCardView = findViewById<CardView>(R.id.cv_camera)
        // From Android 10 (Q) on, the camera card is hidden, so the camera click path below is
        // reachable only on API levels under 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cameraCardView.visibility = View.GONE
        }else{
            cameraCardView.visibility = View.VISIBLE
        }
        animLeft = AnimationUtils.loadAnimation(this, R.anim.slide_right)
        animLeft!!.setAnimationListener(this)
        cam!!.setOnClickListener(View.OnClickListener {
            // API 24 up to 28 uses captureImage with a MediaStore content Uri. Below 24,
            // previewCamera passes a plain file Uri, which Android N and later reject with
            // FileUriExposedException when it is sent to another app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    captureImage()
                } catch (e: Exception) {
                    Toast.makeText(
                        applicationContext,
                        "Please Grant Camera Permission from setting",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            } else {
                try {
                    previewCamera()
                } catch (e: Exception) {
                    Toast.makeText(
                        applicationContext,
                        "Please Grant Camera Permission from setting",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
        })
        gal!!.setOnClickListener { previewGallery() }
    }

    /**
     * Back is ignored while the progress bar shows, so the user cannot leave while a load or
     * segmentation task is running.
     */
    override fun onBackPressed() {
        if (mProgressContainer!!.visibility == View.GONE) {
            super.onBackPressed()
        }
    }

    private var storage_permissions =
            arrayOf(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )

            var storage_permissions_33 =
            arrayOf(
                    android.Manifest.permission.READ_MEDIA_IMAGES
            )
    /**
     * API 33 (TIRAMISU) and above uses READ_MEDIA_IMAGES. Older versions ask for read and write
     * external storage.
     */
    fun permissions(): Array<String> {

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storage_permissions_33
        } else {
            storage_permissions
        }
    }

    /**
     * Returns false at the first permission that is not granted. A null context, or an empty
     * permission list, yields true.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }

            }
        }
        return true
    }

    /**
     * Names the target file after the current time in milliseconds at the root of external
     * storage. The camera app writes the photo there, and onActivityResult reads outputFileUri
     * back.
     */
    fun previewCamera() {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        outputFileUri = Uri.fromFile(
            File(
                Environment.getExternalStorageDirectory(),
                System.currentTimeMillis().toString() + ".jpg"
            )
        )
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST)
    }

    /**
     * The camera app writes straight into a new, empty MediaStore row, so no file path is needed.
     * The grant flags let that app write through the content Uri. If the capture is cancelled,
     * onActivityResult deletes the empty row.
     */
    private fun captureImage() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // The capacity of one matches the single MIME type value that is put into the row.
            val values = ContentValues(1)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            outputFileUri =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(takePictureIntent, CAMERA_PIC_REQUEST)
        } else {
            // Display a message to the user
            Toast.makeText(this, getString(R.string.error_no_camera), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * The chosen images arrive in the imagePickerLauncher callback, not in onActivityResult.
     */
    fun previewGallery() {
        imagePickerLauncher.launch(createConfig())
    }
    /**
     * Cleared and refilled on every picker result, then handed back as selectedImages so the next
     * launch shows the previous pick as already selected.
     */
    private val images = ArrayList<Image>()
    /**
     * Installs CustomImagePickerComponents globally before every launch, then builds the config
     * from the fixed flags below.
     */
    private fun createConfig(): ImagePickerConfig {
        ImagePickerComponentsHolder.setInternalComponent(
            CustomImagePickerComponents(
                this,
                enableLog = true
            )
        )
        // With these constant flags the picker runs in single mode and folder mode, shows images
        // only, and preselects the previous picks instead of excluding them.
        val isSingleMode: Boolean = true
        val returnAfterCapture: Boolean = false
        val folderMode: Boolean = true
        val includeVideo: Boolean = false
        val onlyVideo: Boolean = false
        val isExclude: Boolean = false
        return ImagePickerConfig {
            mode =
                if (isSingleMode) ImagePickerMode.SINGLE else ImagePickerMode.MULTIPLE
            language = "en" // Set image picker language
            theme = R.style.AppTheme
            returnMode = if (returnAfterCapture) ReturnMode.ALL else ReturnMode.NONE
            isFolderMode = folderMode
            isIncludeVideo = includeVideo
            isOnlyVideo = onlyVideo
            arrowColor = Color.WHITE
            folderTitle = "Folder"
            imageTitle = "Tap to select"
            doneButtonText = "DONE"
            isShowDoneButtonAlways = true
            limit = 8
            isShowCamera = false
            savePath = ImagePickerSavePath("Camera")
            savePath = ImagePickerSavePath(Environment.getExternalStorageDirectory().path, false)
            if (isExclude) {
                excludedImages = toFiles(images)
            } else {
                selectedImages = images
            }
        }
    }

    /**
     * For each returned image it sets the shared path and starts an ImageConvertTask.
     * AsyncTask.execute runs onPreExecute synchronously, so each task reads selectedImagePath
     * before the next loop pass overwrites it. An empty result starts nothing.
     */
    private val imagePickerLauncher = registerImagePicker { result: List<Image> ->
        images.clear()
        images.addAll(result)
        for (image in images) {
            try {
                galleryresult = true
                selectedImagePath = image.path
                ImageConvertTask().execute()
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Prefixing with an empty string turns a null message into the text "null" instead
                // of throwing.
                Toast.makeText(this, "" + ex.localizedMessage, Toast.LENGTH_SHORT).show()
            } catch (ex: OutOfMemoryError) {
                ex.printStackTrace()
                Toast.makeText(this, "" + ex.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}

    /**
     * Handles the older picker code 2001, the camera code and returns from the editor screens. The
     * finish checks at the end run for any result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A new list is made on every successful result, from any request.
            tempBitmap = ArrayList()
            if (requestCode == REQUEST_CODE_PICKER) {
                try {
                    galleryresult = true
                    // A failed cast or an empty list throws, and the catch returns before the
                    // image loads. That return also skips the finish checks below.
                    val images = ImagePicker.getImages(data) as ArrayList<Image>
                    selectedImagePath = images[0].path
                    ImageConvertTask().execute()
                } catch (ex: Exception) {
                    return
                }
            }
            if (requestCode == CAMERA_PIC_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    if (outputFileUri != null) {
                        cameraresult = true
                        // A file Uri's path is the absolute file path. On N and above the image is
                        // decoded again from the Uri and saved as nougat.jpg under the path
                        // PixtorUtils returns. That saved copy becomes the path ResizeImage loads.
                        selectedImagePath = outputFileUri!!.path
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            selectedImagePath =
                                Environment.getExternalStorageDirectory().absolutePath + selectedImagePath
                            var bitmap: Bitmap? = null
                            try {
                                bitmap =
                                    contentResolver.openInputStream(outputFileUri!!)?.use { BitmapFactory.decodeStream(it) }
                                DriverManager.println("BIT$bitmap")
                                selectedImagePath = PixtorUtils.saveToInternalStorageJpg(this, "nougat", bitmap) + "/nougat.jpg"
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                        // Runs in both version branches. If the save above threw
                        // FileNotFoundException, the prefixed path is used instead.
                        ImageConvertTask().execute()
                    }
                }
            }
        } else if (requestCode == CAMERA_PIC_REQUEST && outputFileUri?.scheme == ContentResolver.SCHEME_CONTENT) {
            // A cancelled capture leaves the empty entry that captureImage made for it.
            contentResolver.delete(outputFileUri!!, null, null)
        }
        // Codes 5, 101 and 1 all close this screen. The editors are started with code 1, so coming
        // back from any of them returns past this picker.
        if (requestCode == 5) {
            finish()
        }
        if (requestCode == 101) {
            finish()
        }
        if (requestCode == 1) {
            finish()
        }
    }

    /**
     * An inner class, so it reads mActivityType directly. The image itself passes only through the
     * companion statics cImg and gImg.
     */
    inner class ImageConvertTask : AsyncTask<Void?, Void?, Void?>() {
        @Deprecated("Deprecated in Java")
        override fun onPreExecute() {
            super.onPreExecute()
            // The bitmap is loaded in onPreExecute, which runs on the main thread, so
            // doInBackground only turns it to greyscale. cImg is null if getBitmap throws.
            mProgressContainer!!.visibility = View.VISIBLE
            val resizeImage =
                ResizeImage(this@SelectImageActivity)
            val displayMetrics = DisplayMetrics()
            this@SelectImageActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val screenwidth = displayMetrics.widthPixels
            try {
                // ResizeImage is given the current screen width along with the chosen path. Any
                // failure leaves cImg null, which both later steps handle by finishing.
                cImg = resizeImage.getBitmap(selectedImagePath, screenwidth)
            } catch (e: Exception) {
                e.printStackTrace()
                cImg = null
            }
        }

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: Void?): Void? {
            // Only "photoPop" and "splash" need the greyscale copy. "spiral" and any other type do
            // no background work.
            if (mActivityType != null) {
                when (mActivityType) {
                    "photoPop", "splash" -> {
                        if (cImg == null) {
                            this@SelectImageActivity.runOnUiThread {
                                Toast.makeText(
                                    this@SelectImageActivity,
                                    "Error loading image",
                                    Toast.LENGTH_SHORT
                                ).show()
                                this@SelectImageActivity.finish()
                            }
                        } else {
                            // gImg is passed to SplashShapeActivity, and it is also the base that
                            // LoadSegmentsAsyncTask draws the cut-out onto.
                            gImg = ImageUtils.doGreyscale(cImg)
                        }
                    }
                    "spiral" -> {
                    }
                }
            }
            return null
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // Hidden before the branch. The "photoPop" path shows it again at once in initModel.
            mProgressContainer!!.visibility = View.GONE
            if (cImg == null) {
                Toast.makeText(this@SelectImageActivity, "Error loading image", Toast.LENGTH_SHORT)
                    .show()
                this@SelectImageActivity.finish()
            } else {
                if (mActivityType != null) {
                    when (mActivityType) {
                        "photoPop" -> {
                            // Code for PhotoPop feature
                            initModel()
                        }
                        "spiral" -> {
                            // Code for spiral feature
                            val toShareAct = Intent(this@SelectImageActivity, SpiralActivity::class.java)
                            // Request code 1 makes onActivityResult finish this screen when the
                            // editor returns.
                            this@SelectImageActivity.startActivityForResult(toShareAct, 1)
                        }
                        "splash" -> {
                            // Code for splash feature
                            val toShareAct = Intent(this@SelectImageActivity, SplashShapeActivity::class.java)
                            // Both bitmaps are handed over before the editor starts, so they are
                            // already set when it opens.
                            SplashShapeActivity.bitmapinfo(gImg, cImg)
                            this@SelectImageActivity.startActivityForResult(toShareAct, 1)
                        }
                    }
                }
            }
        }
    }

    /**
     * The progress bar stays visible through model setup and segmentation. It is hidden only by a
     * failed init or by LoadSegmentsAsyncTask.onPostExecute.
     */
    private fun initModel() {
        mProgressContainer!!.visibility = View.VISIBLE
        InitializeModelAsyncTask().execute(this)
    }

    /**
     * A static nested class with no outer reference. It gets the activity from its execute
     * argument and keeps it in mActivity for the next task.
     */
    private class InitializeModelAsyncTask : AsyncTask<Activity, Void, Boolean>() {

        lateinit var mActivity: Activity

        override fun doInBackground(vararg activities: Activity): Boolean {
            mActivity = activities[0]
            // The DeeplabModel singleton is set up off the main thread using the global context,
            // not the passed activity.
            val initialized: Boolean = DeeplabModel.getInstance().initialize(GlobalContextWrapper.getContext())
            Logger.debug("initialize deeplab model: %s", initialized)
            return initialized
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(initialized: Boolean?) {
            super.onPostExecute(initialized)
            // A null result would throw here. On failure the progress bar is hidden, so back
            // closes the picker.
            if (initialized!!) {
                // The same activity is passed along so the segmentation task can start
                // ColorSplashActivity from it.
                LoadSegmentsAsyncTask().execute(mActivity)
            } else {
                mProgressContainer!!.visibility = View.GONE
                Toast.makeText(
                    GlobalContextWrapper.getContext(),
                    "Failed",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * Runs the model on cImg and returns up to three entries: the original at index 0, the mask at
     * 1 and the cut-out at 2. It then builds the grey-plus-cut-out image for ColorSplashActivity.
     */
    private class LoadSegmentsAsyncTask : AsyncTask<Activity, Void, List<SegmentBitmap>>() {

        lateinit var mActivity: Activity

        /**
         * Writes bmp into the MediaStore with insertImage and parses the returned string. The
         * segmentation step then resolves a file path from that row.
         */
        fun getImageUriForMask(inContext: Context, bmp: Bitmap): Uri {
            val bytes = ByteArrayOutputStream()
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path = MediaStore.Images.Media.insertImage(
                inContext.contentResolver,
                bmp,
                "Title",
                null
            )
            val uri = Uri.parse(path)
            // The MediaStore row stays while segmentation reads its file; it is removed with the
            // file at imgPath once segmentation ends.
            return uri
        }

        override fun doInBackground(vararg activities: Activity): List<SegmentBitmap> {
            mActivity = activities[0]
            val result: MutableList<SegmentBitmap> = ArrayList()
            // Each early return yields a list with fewer than three entries, which onPostExecute
            // shows as no cut-out.
            val context = GlobalContextWrapper.getContext() ?: return result
            val resources = context.resources ?: return result
            val model = DeeplabModel.getInstance()
            // The bitmap is saved and turned back into a path because the decode and rotation
            // steps below work on files.
            val imgPath =
                FilePickUtils.getPath(context, getImageUriForMask(GlobalContextWrapper.getContext(), cImg!!))
            Logger.debug("file to mask: %s", imgPath)
            if (TextUtils.isEmpty(imgPath)) {
                return result
            }
            // True for portrait images (height greater than width), which selects the vertical
            // display dimensions. Square images count as landscape.
            val isRotated = checkAndReportDimen(imgPath)
            val imgDisplayMaxWidth = resources.getDimensionPixelSize(
                if (isRotated) R.dimen.image_width_v else R.dimen.image_width_h
            )
            val imgDisplayMaxHeight = resources.getDimensionPixelSize(
                if (isRotated) R.dimen.image_height_v else R.dimen.image_height_h
            )
            Logger.debug("display image dimen: [%d x %d]", imgDisplayMaxWidth, imgDisplayMaxHeight)
            // Decoded with a power-of-two sample size so it fits the display dimensions. A failed
            // decode returns the empty list.
            val bmOriginal = decodeBitmapFromFile(
                imgPath!!,
                imgDisplayMaxWidth,
                imgDisplayMaxHeight
            ) ?: return result
            result.add(SegmentBitmap(R.string.label_original, bmOriginal))


            val imgOriginalWidth = bmOriginal.width
            val imgOriginalHeight = bmOriginal.height
            Logger.debug("decoded file dimen: [%d x %d]", imgOriginalWidth, imgOriginalHeight)
            // The longer side is scaled to the model's input size and the aspect ratio is kept.
            // For example, with an input size of 500, a 1000x750 bitmap gets ratio 0.5 and becomes
            // 500x375.
            val scaleRatio =
                model.getInputSize() * 1.0f / max(bmOriginal.width, bmOriginal.height)
            val scaledWidth = Math.round(imgOriginalWidth * scaleRatio)
            val scaledHeight = Math.round(imgOriginalHeight * scaleRatio)
            Logger.debug(
                "resize bitmap: ratio = %f, [%d x %d] -> [%d x %d]",
                scaleRatio,
                imgOriginalWidth,
                imgOriginalHeight,
                scaledWidth,
                scaledHeight
            )
            val bmToMask = com.telrania.photoPop.deeplab.ml.ImageUtils
                .tfResizeBilinear(
                    bmOriginal,
                    scaledWidth,
                    scaledHeight
                )
            val bmMaskScaled = model.segment(bmToMask)
            if (null != bmMaskScaled) {
                // Takes the centred region that has the scaled image's size. For a 500x500 mask
                // and a 500x375 image, the offsets are 0 and (500-375)/2 = 62 in integer math.
                val scaledMaskX = (bmMaskScaled.width - scaledWidth) / 2
                val scaledMaskY = (bmMaskScaled.height - scaledHeight) / 2
                val bmMaskCropped = BitmapUtils.createClippedBitmap(
                    bmMaskScaled,
                    scaledMaskX,
                    scaledMaskY,
                    scaledWidth,
                    scaledHeight
                )
                // The cropped mask is stretched back to the decoded size, so it lines up pixel for
                // pixel with bmOriginal in cropBitmapWithMask.
                val bmMaskOriginalSizeed = BitmapUtils.scaleBitmap(
                    bmMaskCropped,
                    imgOriginalWidth,
                    imgOriginalHeight
                )
                result.add(
                    SegmentBitmap(
                        R.string.label_mask,
                        bmMaskOriginalSizeed
                    )
                )
                val bmObject = cropBitmapWithMask(bmOriginal, bmMaskOriginalSizeed)
                // cropBitmapWithMask returns null only for null or empty inputs, and both are
                // non-null here, so the !! holds.
                result.add(
                    SegmentBitmap(
                        R.string.label_cropped,
                        bmObject!!
                    )
                )
            } else {
                // Null entries keep the mask and cut-out at indices 1 and 2. overlay then draws
                // nothing over the grey image.
                result.add(SegmentBitmap(R.string.label_mask, null))
                result.add(SegmentBitmap(R.string.label_cropped, null))
            }
            // Removes the MediaStore row whose DATA column matches the path, then deletes the file
            // itself.
            delete(mActivity, File(imgPath))
            File(imgPath).delete()
            return result
        }

        /**
         * Reads only the bounds without decoding pixels. An empty path counts as landscape.
         */
        private fun checkAndReportDimen(imgPath: String?): Boolean {
            if (TextUtils.isEmpty(imgPath)) {
                return false
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imgPath, options)
            val width = options.outWidth
            val height = options.outHeight
            Logger.debug("original image dimen: %d x %d", width, height)
            return height > width
        }

        /**
         * Deletes matching rows from the external files table, and tries once more if the file
         * still exists. Returns whether the file is gone afterward.
         */
        fun delete(context: Context, file: File): Boolean {
            val where = MediaStore.MediaColumns.DATA + "=?"
            val selectionArgs = arrayOf(
                file.absolutePath
            )
            val contentResolver = context.contentResolver
            val filesUri = MediaStore.Files.getContentUri("external")
            contentResolver.delete(filesUri, where, selectionArgs)
            if (file.exists()) {
                contentResolver.delete(filesUri, where, selectionArgs)
            }
            return !file.exists()
        }

        /**
         * The first pass reads only the size to choose inSampleSize. The second pass decodes the
         * pixels at that reduced size.
         */
        fun decodeBitmapFromFile(imgPath: String?, reqWidth: Int, reqHeight: Int): Bitmap? {
            if (TextUtils.isEmpty(imgPath)) {
                return null
            }
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imgPath, options)
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(imgPath, options)
        }

        /**
         * Doubles the sample size while both halved sides stay at or above the request. For a
         * 4000x3000 image and a 1000x800 request, the halves are 2000 and 1500. At 1 both fit, so
         * it becomes 2. At 2, 750 is below 800, so it stops and returns 2, which gives 2000x1500.
         */
        fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int,
            reqHeight: Int
        ): Int {
            var inSampleSize = 1
            val height = options.outHeight
            val width = options.outWidth

            if (height > reqHeight || width > reqWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        @Deprecated("Deprecated in Java")
        override fun onPostExecute(result: List<SegmentBitmap>?) {
            super.onPostExecute(result)
            mProgressContainer!!.visibility = View.GONE
            // Index 2 is the cropped object from doInBackground. It exists only when the list went
            // past the early returns; each early return leaves fewer than three entries. When
            // segmentation fails or returns early there is no cut-out, and the grey image is shown.
            mFirstSetupBitmap = overlay(gImg!!, result!!.getOrNull(2)?.bitmap)
            // The intent is started from the stored activity with code 1, so that activity's
            // onActivityResult finishes it on return.
            val toShareAct = Intent(mActivity, ColorSplashActivity::class.java)
            mActivity.startActivityForResult(toShareAct, 1)
        }

        /**
         * DST_IN keeps the original's pixels scaled by the mask's alpha. Where the mask is opaque
         * the original shows; where it is transparent the result is transparent.
         */
        private fun cropBitmapWithMask(original: Bitmap?, mask: Bitmap?): Bitmap? {
            if (null == original || null == mask) {
                return null
            }
            val width = original.width
            val height = original.height
            if (width <= 0 || height <= 0) {
                return null
            }
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawBitmap(original, 0f, 0f, null)
            canvas.drawBitmap(mask, 0f, 0f, paint)
            paint.xfermode = null
            return result
        }

        /**
         * Copies base into a new bitmap with the same size and config, then draws top unscaled at
         * the top-left corner when it is present.
         */
        fun overlay(base: Bitmap, top: Bitmap?): Bitmap {
            val bmOverlay =
                Bitmap.createBitmap(base.width, base.height, base.config)
            val canvas = Canvas(bmOverlay)
            canvas.drawBitmap(base, Matrix(), null)
            top?.let { canvas.drawBitmap(it, 0f, 0f, null) }
            return bmOverlay
        }
    }
    /**
     * These statics carry state between the activity, its inner task and the static task classes.
     * They outlive any one activity instance, so each new pick overwrites them.
     */
    companion object {
        const val CAMERA_PIC_REQUEST = 2
        const val TAG = "StartActivity"
        /**
         * Set by previewCamera or captureImage before the camera starts, and read back in
         * onActivityResult.
         */
        var outputFileUri: Uri? = null
        var cImg: Bitmap? = null
        var mFirstSetupBitmap: Bitmap? = null
        var gImg: Bitmap? = null
        var selectedImagePath: String? = null
        var tempBitmap: ArrayList<Bitmap?>? = null
        /**
         * Set to true when the image comes from the gallery or the camera respectively.
         */
        var galleryresult = false
        var cameraresult = false
        private const val REQUEST_CODE_PICKER = 2001

        /**
         * The view is held statically so the static task classes can reach it. The lint warning
         * about leaking a context is suppressed.
         */
        @SuppressLint("StaticFieldLeak")
        var mProgressContainer: LinearLayout? = null
    }

}
