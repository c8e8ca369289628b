// Stand-in for com.TextSticker, the sticker view library that no registry serves: a corner icon of
// the selected sticker (delete, zoom, flip). Written from the collage and effects screens' calls.
package com.TextSticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * An icon drawn on one corner of the selected sticker; a touch on it goes to its event. The gravity
 * names the corner: 0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom.
 */
public class BitmapStickerIcon {
    private final Drawable drawable;
    final int gravity;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    /** Draws the icon centred on (x, y); a grey disc stands in for a missing drawable. */
    void draw(Canvas canvas, float x, float y, float radius, Paint paint) {
        if (drawable != null) {
            drawable.setBounds(Math.round(x - radius), Math.round(y - radius),
                    Math.round(x + radius), Math.round(y + radius));
            drawable.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
