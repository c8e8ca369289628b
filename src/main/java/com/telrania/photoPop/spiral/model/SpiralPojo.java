package com.telrania.photoPop.spiral.model;

/**
 * One spiral effect of a tab: its thumbnail and the front and back layer images, each as a URI
 * string (android.resource:// for the bundled ones, http(s) for the content server's).
 */
public class SpiralPojo {
    private String mThumbNail;
    private String mFrontImage;
    private String mBackImage;

    public String getmThumbNail() {
        return mThumbNail;
    }

    public void setmThumbNail(String mThumbNail) {
        this.mThumbNail = mThumbNail;
    }

    public String getmFrontImage() {
        return mFrontImage;
    }

    public void setmFrontImage(String mFrontImage) {
        this.mFrontImage = mFrontImage;
    }

    public String getmBackImage() {
        return mBackImage;
    }

    public void setmBackImage(String mBackImage) {
        this.mBackImage = mBackImage;
    }
}
