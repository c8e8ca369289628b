// Stand-in for com.TextSticker, the sticker view library that no registry serves: the zoom icon's
// action. Written from the collage and effects screens' calls.
package com.TextSticker;

import android.view.MotionEvent;

/** Dragging the icon scales and rotates the selected sticker about its centre. */
public class ZoomIconEvent implements StickerIconEvent {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        view.zoomAndRotateCurrentSticker(event.getX(), event.getY());
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.zoomFinished();
    }
}
