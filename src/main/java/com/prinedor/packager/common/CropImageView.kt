package com.prinedor.packager.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.max
import kotlin.math.min

/**
 * Shows a bitmap under a square crop frame. One finger moves the image, a pinch zooms it; the image
 * always covers the frame.
 */
class CropImageView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var bitmap: Bitmap? = null

    /** Maps bitmap coordinates to view coordinates. */
    private val imageMatrix = Matrix()

    /** The crop square, in view coordinates (bitmap coordinates while the view has no size). */
    private val frame = RectF()

    /** The scale at which the image just covers the frame; zooming stops there. */
    private var minScale = 1f

    private var lastX = 0f
    private var lastY = 0f

    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val scrimPaint = Paint().apply { color = 0x99000000.toInt() }
    private val borderPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = 2 * resources.displayMetrics.density
        }

    private val scaleDetector =
        ScaleGestureDetector(
            context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    val current = currentScale()
                    val factor = max(detector.scaleFactor, minScale / current)
                    imageMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
                    clamp()
                    invalidate()
                    return true
                }
            },
        )

    fun setImageBitmap(bm: Bitmap) {
        bitmap = bm
        fit()
        invalidate()
    }

    /** The framed part of the image scaled to size x size, or null while no image is set. */
    fun getCroppedBitmap(size: Int): Bitmap? {
        val bm = bitmap ?: return null
        // Map the frame back into bitmap coordinates.
        val inverse = Matrix()
        imageMatrix.invert(inverse)
        val srcF = RectF(frame)
        inverse.mapRect(srcF)
        val src = Rect()
        srcF.round(src)
        val out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(bm, src, RectF(0f, 0f, size.toFloat(), size.toFloat()), bitmapPaint)
        return out
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    /** Sets the frame and scales the image to cover it, centred. */
    private fun fit() {
        val bm = bitmap
        if (width > 0 && height > 0) {
            // Largest centred square with a small margin.
            val side = min(width, height) * 0.9f
            frame.set(0f, 0f, side, side)
            frame.offset((width - side) / 2, (height - side) / 2)
        } else if (bm != null) {
            // Not laid out yet: the frame is the centred square of the bitmap itself.
            val side = min(bm.width, bm.height).toFloat()
            frame.set(0f, 0f, side, side)
            frame.offset((bm.width - side) / 2, (bm.height - side) / 2)
        }
        if (bm == null) return
        minScale = max(frame.width() / bm.width, frame.height() / bm.height)
        imageMatrix.setScale(minScale, minScale)
        imageMatrix.postTranslate(
            frame.centerX() - bm.width * minScale / 2,
            frame.centerY() - bm.height * minScale / 2,
        )
    }

    private fun currentScale(): Float {
        val values = FloatArray(9)
        imageMatrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    /** Moves the image back so it covers the frame on every side. */
    private fun clamp() {
        val bm = bitmap ?: return
        val r = RectF(0f, 0f, bm.width.toFloat(), bm.height.toFloat())
        imageMatrix.mapRect(r)
        val dx =
            when {
                r.left > frame.left -> frame.left - r.left
                r.right < frame.right -> frame.right - r.right
                else -> 0f
            }
        val dy =
            when {
                r.top > frame.top -> frame.top - r.top
                r.bottom < frame.bottom -> frame.bottom - r.bottom
                else -> 0f
            }
        imageMatrix.postTranslate(dx, dy)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bm = bitmap ?: return
        canvas.drawBitmap(bm, imageMatrix, bitmapPaint)
        // Scrim around the frame, then its border.
        val w = width.toFloat()
        val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, frame.top, scrimPaint)
        canvas.drawRect(0f, frame.bottom, w, h, scrimPaint)
        canvas.drawRect(0f, frame.top, frame.left, frame.bottom, scrimPaint)
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, scrimPaint)
        canvas.drawRect(frame, borderPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) return false
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Continue the drag from the finger that stays down.
                val keep = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(keep)
                lastY = event.getY(keep)
            }
            MotionEvent.ACTION_MOVE ->
                if (event.pointerCount == 1) {
                    imageMatrix.postTranslate(event.x - lastX, event.y - lastY)
                    lastX = event.x
                    lastY = event.y
                    clamp()
                    invalidate()
                }
        }
        return true
    }
}
