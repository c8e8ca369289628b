package com.telrania.photoPop.spiral.views

import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Multi-touch listener for the spiral's back layer: one finger moves it, two fingers scale it and,
 * when [isRotateEnabled], rotate it. The same translation, scale and rotation go to [linkedView]
 * (the front layer), so the front and back overlays stay aligned.
 */
class FaruckSpiralMtl(private val isRotateEnabled: Boolean, private val linkedView: View?) : View.OnTouchListener {

    private var lastX = 0f
    private var lastY = 0f
    private var lastSpan = 0f
    private var lastAngle = 0f
    private var activePointerId = MotionEvent.INVALID_POINTER_ID

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                activePointerId = event.getPointerId(0)
            }
            MotionEvent.ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                lastSpan = span(event)
                lastAngle = angle(event)
            }
            MotionEvent.ACTION_MOVE -> if (event.pointerCount >= 2) {
                val span = span(event)
                if (lastSpan > 0f && span > 0f) {
                    val factor = span / lastSpan
                    apply(view) { it.scaleX *= factor; it.scaleY *= factor }
                }
                lastSpan = span
                val angle = angle(event)
                if (isRotateEnabled) {
                    val delta = angle - lastAngle
                    apply(view) { it.rotation += delta }
                }
                lastAngle = angle
            } else if (event.findPointerIndex(activePointerId) >= 0) {
                val dx = event.rawX - lastX
                val dy = event.rawY - lastY
                apply(view) { it.translationX += dx; it.translationY += dy }
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // The finger left is the one that moves the layers next, from where it is now.
                val up = event.actionIndex
                val remaining = if (up == 0) 1 else 0
                activePointerId = event.getPointerId(remaining)
                lastX = event.getX(remaining) + event.rawX - event.x
                lastY = event.getY(remaining) + event.rawY - event.y
                lastSpan = 0f
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> activePointerId = MotionEvent.INVALID_POINTER_ID
        }
        return true
    }

    private inline fun apply(view: View, change: (View) -> Unit) {
        change(view)
        linkedView?.let { change(it) }
    }

    private fun span(event: MotionEvent): Float =
        hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))

    private fun angle(event: MotionEvent): Float =
        Math.toDegrees(atan2((event.getY(1) - event.getY(0)).toDouble(), (event.getX(1) - event.getX(0)).toDouble())).toFloat()
}
