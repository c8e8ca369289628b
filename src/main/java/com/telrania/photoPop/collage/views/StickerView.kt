/*
 * Draws one bitmap on a view that fills its parent, through stickerMatrix, and edits that matrix
 * by touch. placeIfNeeded fits the bitmap on the first draw or touch once the view has a size.
 * corners() maps the bitmap's corners through the matrix, and the frame, the mark hit tests and
 * the resize pivot all come from those points. ACTION_DOWN picks a mode, later moves apply it, and
 * each scale step restarts from the matrix saved when the gesture began. Subclasses hook in
 * through the open notify methods, showsFrame, drawUnder and onMoved.
 */
package com.telrania.photoPop.collage.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

/**
 * A picture placed on the collage. It fills its parent and draws its bitmap through a matrix; in
 * edit it shows a frame with a delete mark (top left) and a resize mark (bottom right). One finger
 * on the picture moves it, a second finger or the resize mark scales it, the delete mark asks the
 * listener to remove it. Touches off the picture are left to the views below.
 */
open class StickerView(context: Context) : View(context) {

    /**
     * On a tap on the picture onEdit is called and then onTop, in that order; onDeleteClick comes
     * from the delete mark.
     */
    interface OperationListener {
        fun onDeleteClick()
        fun onEdit(stickerView: StickerView)
        fun onTop(stickerView: StickerView)
    }

    /**
     * While this is null nothing is drawn and no touch is taken.
     */
    protected var bitmap: Bitmap? = null
    /**
     * Maps bitmap pixels to view coordinates and is the only record of the picture's position and
     * size.
     */
    protected val stickerMatrix = Matrix()
    /** Where the picture's top left goes when first laid out; negative: centred. */
    protected var startX = -1
    protected var startY = -1
    /**
     * Cleared by setImageBitmap, so a new bitmap is fitted afresh and earlier moves and scaling
     * are dropped.
     */
    private var placed = false
    protected var editing = false
    private var listener: OperationListener? = null

    private val density = resources.displayMetrics.density
    private val markRadius = 12 * density
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * density
    }
    private val deletePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xD3, 0x2F, 0x2F) }
    private val resizePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x19, 0x76, 0xD2) }
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * density
    }

    /**
     * One of NONE, DRAG, RESIZE or PINCH; it is chosen on a down or second-finger down and read by
     * the moves that follow.
     */
    private var mode = NONE
    private var lastX = 0f
    private var lastY = 0f
    /**
     * startDistance, the pivot and startMatrix capture a scale gesture at its start.
     */
    private var startDistance = 0f
    private var pivotX0 = 0f
    private var pivotY0 = 0f
    private val startMatrix = Matrix()

    fun setImageResource(resId: Int) {
        setImageBitmap(BitmapFactory.decodeResource(resources, resId))
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        placed = false
        invalidate()
    }

    open fun setInEdit(inEdit: Boolean) {
        editing = inEdit
        invalidate()
    }

    fun setOperationListener(listener: OperationListener) {
        this.listener = listener
    }

    protected open fun notifyDelete() {
        listener?.onDeleteClick()
    }

    protected open fun notifyEdit() {
        listener?.onEdit(this)
    }

    protected open fun notifyTop() {
        listener?.onTop(this)
    }

    /** Called after each move or scale. */
    protected open fun onMoved() {}

    /** Whether the frame and its marks are drawn and answer touches. */
    protected open fun showsFrame() = editing

    /** Drawn under the bitmap, in the bitmap's coordinates. */
    protected open fun drawUnder(canvas: Canvas, bitmap: Bitmap, scale: Float) {}

    /** First layout: at most half the view's width and height, at the start point or centred. */
    private fun placeIfNeeded() {
        val b = bitmap ?: return
        // Before layout the width and height are 0, which would give a scale of 0, so placing
        // waits until the view has a size.
        if (placed || width == 0 || height == 0) return
        // For example, a 1080×1920 view and a 2000×1000 bitmap give min(1, 0.27, 0.96) = 0.27, so
        // the bitmap shows at 540×270, centred at (270, 825). The cap of 1 means a bitmap is never
        // enlarged.
        val scale = minOf(1f, width * 0.5f / b.width, height * 0.5f / b.height)
        stickerMatrix.reset()
        stickerMatrix.postScale(scale, scale)
        if (startX < 0 || startY < 0) {
            stickerMatrix.postTranslate((width - b.width * scale) / 2, (height - b.height * scale) / 2)
        } else {
            stickerMatrix.postTranslate(startX.toFloat(), startY.toFloat())
        }
        placed = true
    }

    /** The picture's corners on screen: top left, top right, bottom right, bottom left (x, y each). */
    protected fun corners(): FloatArray {
        // Callers check that the bitmap is non-null before calling.
        val b = bitmap!!
        val pts = floatArrayOf(0f, 0f, b.width.toFloat(), 0f, b.width.toFloat(), b.height.toFloat(), 0f, b.height.toFloat())
        stickerMatrix.mapPoints(pts)
        return pts
    }

    /** Whether (x, y) falls on the picture. */
    fun containsPoint(x: Float, y: Float): Boolean {
        val b = bitmap ?: return false
        placeIfNeeded()
        val inverse = Matrix()
        // A zero scale leaves the matrix without an inverse, and the point then counts as outside.
        if (!stickerMatrix.invert(inverse)) return false
        val p = floatArrayOf(x, y)
        inverse.mapPoints(p)
        return p[0] >= 0 && p[1] >= 0 && p[0] <= b.width && p[1] <= b.height
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val b = bitmap ?: return
        placeIfNeeded()
        canvas.save()
        canvas.concat(stickerMatrix)
        // mapRadius(1) gives the current uniform scale, so a subclass can size things in screen
        // pixels.
        drawUnder(canvas, b, stickerMatrix.mapRadius(1f))
        canvas.drawBitmap(b, 0f, 0f, null)
        // Restoring before the frame keeps the frame and marks in view coordinates, so they do not
        // scale with the picture.
        canvas.restore()
        if (showsFrame()) {
            val c = corners()
            for (i in 0 until 4) {
                // The last edge wraps from corner 3 back to corner 0.
                val j = (i + 1) % 4
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], framePaint)
            }
            val r = markRadius
            canvas.drawCircle(c[0], c[1], r, deletePaint)
            canvas.drawLine(c[0] - r / 2, c[1] - r / 2, c[0] + r / 2, c[1] + r / 2, markPaint)
            canvas.drawLine(c[0] - r / 2, c[1] + r / 2, c[0] + r / 2, c[1] - r / 2, markPaint)
            canvas.drawCircle(c[4], c[5], r, resizePaint)
            canvas.drawLine(c[4] - r / 2, c[5] - r / 2, c[4] + r / 2, c[5] + r / 2, markPaint)
        }
    }

    /**
     * The hit radius is 1.5 times the mark's radius, which is 18 dp.
     */
    private fun near(x: Float, y: Float, cx: Float, cy: Float) = Math.hypot((x - cx).toDouble(), (y - cy).toDouble()) <= markRadius * 1.5

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) return false
        placeIfNeeded()
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val c = corners()
                // The delete mark is tested first, then the resize mark, then the picture, so a
                // tap on a mark wins over a tap on the picture beneath it.
                if (showsFrame() && near(x, y, c[0], c[1])) {
                    mode = NONE
                    notifyDelete()
                    return true
                }
                if (showsFrame() && near(x, y, c[4], c[5])) {
                    mode = RESIZE
                    startMatrix.set(stickerMatrix)
                    // The pivot is the midpoint of the top-left and bottom-right corners, which is
                    // the picture's centre.
                    pivotX0 = (c[0] + c[4]) / 2
                    pivotY0 = (c[1] + c[5]) / 2
                    startDistance = Math.hypot((x - pivotX0).toDouble(), (y - pivotY0).toDouble()).toFloat()
                    return true
                }
                // Returning false on a down means this view gets no more events of that gesture,
                // so the views below receive it.
                if (!containsPoint(x, y)) return false
                mode = DRAG
                lastX = x
                lastY = y
                notifyEdit()
                notifyTop()
            }
            // Only a drag in progress turns into a pinch.
            MotionEvent.ACTION_POINTER_DOWN -> if (mode == DRAG && event.pointerCount >= 2) {
                mode = PINCH
                startMatrix.set(stickerMatrix)
                pivotX0 = (event.getX(0) + event.getX(1)) / 2
                pivotY0 = (event.getY(0) + event.getY(1)) / 2
                startDistance = spacing(event)
            }
            MotionEvent.ACTION_MOVE -> when (mode) {
                DRAG -> {
                    stickerMatrix.postTranslate(x - lastX, y - lastY)
                    lastX = x
                    lastY = y
                    onMoved()
                    invalidate()
                }
                RESIZE, PINCH -> {
                    // In RESIZE mode the distance runs from the finger to the centre. For example,
                    // a start of 100 and a current 150 scale the starting matrix by 1.5.
                    val d = if (mode == PINCH && event.pointerCount >= 2) spacing(event)
                    else Math.hypot((x - pivotX0).toDouble(), (y - pivotY0).toDouble()).toFloat()
                    // This guards against dividing by zero and against collapsing the picture to
                    // nothing.
                    if (startDistance > 0f && d > 0f) {
                        stickerMatrix.set(startMatrix)
                        val s = d / startDistance
                        stickerMatrix.postScale(s, s, pivotX0, pivotY0)
                        onMoved()
                        invalidate()
                    }
                }
            }
            // Lifting one of the two fingers ends the pinch without going back to a drag, so the
            // remaining finger does nothing until the next down.
            MotionEvent.ACTION_POINTER_UP -> if (mode == PINCH) mode = NONE
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> mode = NONE
        }
        // Once the down has been taken, every later event of the gesture is consumed.
        return true
    }

    private fun spacing(event: MotionEvent): Float =
        Math.hypot((event.getX(0) - event.getX(1)).toDouble(), (event.getY(0) - event.getY(1)).toDouble()).toFloat()

    private companion object {
        const val NONE = 0
        const val DRAG = 1
        const val RESIZE = 2
        const val PINCH = 3
    }
}
