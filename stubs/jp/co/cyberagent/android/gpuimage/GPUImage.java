// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage (GPUImage for Android): the served
// library renders with OpenGL ES, which does not run under Robolectric (its constructor throws).
// Only the members the app calls; the image is handed back as set.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/** Holds the image and the filter; shows the image on the surface's place, renders nothing. */
public class GPUImage {
    private final Context context;
    private GLSurfaceView glSurfaceView;
    private GPUImageFilter filter;
    private Bitmap currentBitmap;

    public GPUImage(Context context) {
        this.context = context;
        this.filter = new GPUImageFilter();
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        // Only stored here; the library sets its renderer on the view.
        this.glSurfaceView = view;
    }

    public void setImage(Bitmap bitmap) {
        this.currentBitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** The image as set (no GL rendering here); null when none was set. */
    public Bitmap getBitmapWithFilterApplied() {
        if (currentBitmap == null) {
            return null;
        }
        return currentBitmap.copy(currentBitmap.getConfig() != null ? currentBitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
    }
}
