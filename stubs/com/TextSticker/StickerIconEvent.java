// Stand-in for com.TextSticker, the sticker view library that no registry serves: what a touch on a
// corner icon does. Written from the collage and effects screens' calls.
package com.TextSticker;

import android.view.MotionEvent;

/**
 * Receives the touch that started on an icon of the selected sticker; each step does nothing
 * unless overridden.
 */
public interface StickerIconEvent {
    default void onActionDown(StickerView view, MotionEvent event) {
    }

    default void onActionMove(StickerView view, MotionEvent event) {
    }

    default void onActionUp(StickerView view, MotionEvent event) {
    }
}
