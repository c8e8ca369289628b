// Stand-in for com.TextSticker, the sticker view library that no registry serves: the
// horizontal flip icon's action. Written from the collage and effects screens' calls.
package com.TextSticker;

import android.view.MotionEvent;

/** Lifting the finger from the icon mirrors the selected sticker left to right. */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker(true);
    }
}
