// Stand-in for the image picker library com.esafirm.imagepicker, which no registry serves: the picked image.
package com.esafirm.imagepicker.model

/** A picked image; [path] is a file the app can read (a copy in the app's cache for content:// picks). */
class Image(val path: String)
