// Stand-in for com.TextSticker, the sticker view library that no registry serves: the
// vertical flip icon's action. Written from the collage and effects screens' calls.
package com.TextSticker;

import android.view.MotionEvent;

/** Lifting the finger from the icon mirrors the selected sticker top to bottom. */
public class FlipVerticallyEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker(false);
    }
}
