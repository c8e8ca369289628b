// Stand-in for com.TextSticker, the sticker view library that no registry serves: the delete icon's
// action. Written from the collage and effects screens' calls.
package com.TextSticker;

import android.view.MotionEvent;

/** Lifting the finger from the icon removes the selected sticker. */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.removeCurrentSticker();
    }
}
