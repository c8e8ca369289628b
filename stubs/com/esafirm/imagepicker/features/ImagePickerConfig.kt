// Stand-in for the image picker library com.esafirm.imagepicker, which no registry serves: the picker's
// settings, as the callers set them. The system's picker stands in for the library's own screens, so only
// mode, limit and the video switches shape the pick; the other settings are kept for the callers and unread.
package com.esafirm.imagepicker.features

import com.esafirm.imagepicker.model.Image
import java.io.File

enum class ImagePickerMode { SINGLE, MULTIPLE }

/** Whether the picker returns at once after a pick or a capture. */
enum class ReturnMode { ALL, NONE }

/** Where captured photos go: a folder name, or with [isRelative] false a full path. */
class ImagePickerSavePath(val path: String, val isRelative: Boolean = true)

class ImagePickerConfig {
    var mode = ImagePickerMode.MULTIPLE
    /** Most images handed back in MULTIPLE mode (0: no limit). */
    var limit = 0
    var isIncludeVideo = false
    var isOnlyVideo = false

    var language: String? = null
    var theme = 0
    /**
     * ReturnMode here has only ALL and NONE; the library also has CAMERA_ONLY and GALLERY_ONLY.
     */
    var returnMode = ReturnMode.NONE
    var isFolderMode = false
    var arrowColor = 0
    var folderTitle: String? = null
    var imageTitle: String? = null
    var doneButtonText: String? = null
    var isShowDoneButtonAlways = false
    var isShowCamera = false
    var savePath = ImagePickerSavePath("Camera")
    var excludedImages: List<File> = emptyList()
    var selectedImages: List<Image> = emptyList()

    // The same switches under the names collage.views.ImagePickerConfigSetup uses; their setters get
    // other JVM names, as "setFolderMode" and the like are already the setters of the is- forms.
    @set:JvmName("setFolderModeAlias") var folderMode by this::isFolderMode
    @set:JvmName("setIncludeVideoAlias") var includeVideo by this::isIncludeVideo
    @set:JvmName("setOnlyVideoAlias") var onlyVideo by this::isOnlyVideo
    @set:JvmName("setShowDoneButtonAlwaysAlias") var showDoneButtonAlways by this::isShowDoneButtonAlways
    @set:JvmName("setShowCameraAlias") var showCamera by this::isShowCamera

    companion object {
        /** `ImagePickerConfig { mode = ...; limit = ... }` */
        operator fun invoke(setup: ImagePickerConfig.() -> Unit) = ImagePickerConfig().apply(setup)
    }
}

/** The images' files, e.g. for [ImagePickerConfig.excludedImages]. */
fun List<Image>.toFiles(): List<File> = map { File(it.path) }

/** [toFiles] called as a plain function, as SelectImageActivity does. */
@JvmName("toFilesOf")
fun toFiles(images: List<Image>): List<File> = images.toFiles()
