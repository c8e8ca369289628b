/*
 * An ImageView that skips drawing when its BitmapDrawable holds a null or recycled bitmap, and
 * prints any failure thrown while drawing instead of letting it escape onDraw.
 */
package com.telrania.photoPop.cutdemo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NoRecycleImageView extends AppCompatImageView {
    private String mName;

    public NoRecycleImageView(Context context) {
        super(context);
    }

    public NoRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoRecycleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFromName(final String fromName) {
        this.mName = fromName;
    }

    /**
     * The instanceof check limits the recycled test to bitmap drawables; a null drawable or any
     * other kind goes straight to normal ImageView drawing.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            final Drawable dr = this.getDrawable();
            if (dr != null && dr instanceof BitmapDrawable) {
                final Bitmap bmp = ((BitmapDrawable) dr).getBitmap();
                // Skip drawing when the backing bitmap has already been recycled
                if (bmp == null || bmp.isRecycled()) {
                    return;
                }
            }
            super.onDraw(canvas);

        }catch (Exception e){
            e.printStackTrace();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
