package com.telrania.photoPop.collage.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * A photo on the collage with a coloured border around it (width in screen pixels, colour from
 * the colour strip). It moves, scales and is removed as a StickerView; its edit frame can be hidden
 * while it stays the current photo.
 */
class StickerViewBorder(context: Context) : StickerView(context) {

    interface OperationListener {
        fun onDeleteClick()
        fun onEdit(stickerViewBorder: StickerViewBorder)
        fun onProgress(stickerViewBorder: StickerViewBorder)
        fun onTop(stickerViewBorder: StickerViewBorder)
    }

    private var listener: OperationListener? = null
    private var borderVisible = true
    private var borderWidth = DEFAULT_BORDER_WIDTH
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    /** The photo's top left goes at (x, y) of this view when first laid out. */
    fun setImageBitmap(bitmap: Bitmap, x: Int, y: Int) {
        // Set before setImageBitmap, which resets placement; a negative value centres the photo.
        startX = x
        startY = y
        setImageBitmap(bitmap)
    }

    fun setOperationListener(listener: OperationListener) {
        this.listener = listener
    }

    /** Entering edit shows the edit frame again. */
    override fun setInEdit(inEdit: Boolean) {
        if (inEdit) borderVisible = true
        super.setInEdit(inEdit)
    }

    /** Shows or hides the edit frame and its marks; the coloured border stays. */
    fun setBorderVisibility(visible: Boolean) {
        borderVisible = visible
        invalidate()
    }

    fun setWidthOfBorder(width: Int) {
        borderWidth = width
        invalidate()
    }

    fun setColorSticker(color: Int) {
        borderPaint.color = color
        invalidate()
    }

    override fun showsFrame() = editing && borderVisible

    override fun drawUnder(canvas: Canvas, bitmap: Bitmap, scale: Float) {
        // Zero or negative width draws no border.
        if (borderWidth <= 0) return
        // Divided by the picture's scale so the border stays borderWidth screen pixels: at scale
        // 0.5, 10 becomes 20 bitmap pixels.
        val w = borderWidth / scale
        // Drawn under the bitmap, so only the part outside the photo shows.
        canvas.drawRect(-w, -w, bitmap.width + w, bitmap.height + w, borderPaint)
    }

    /**
     * These overrides report to this class's listener only; one set through StickerView's
     * setOperationListener is never called.
     */
    override fun notifyDelete() {
        listener?.onDeleteClick()
    }

    override fun notifyEdit() {
        listener?.onEdit(this)
    }

    override fun notifyTop() {
        listener?.onTop(this)
    }

    override fun onMoved() {
        // Runs after every move and every scale step.
        listener?.onProgress(this)
    }

    companion object {
        /** Also the colour strip's width bar's starting value (activity_collage). */
        const val DEFAULT_BORDER_WIDTH = 10
    }
}
