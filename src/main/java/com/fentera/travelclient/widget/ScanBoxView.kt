/*
 * Draws a white-outlined 300 dp square at the view's top-left corner, and a laser bitmap strip
 * that slides down it and wraps back to the top. Each onDraw moves the strip and schedules the
 * next frame, so the animation keeps going while the view is drawn.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.fentera.travelclient.lemon.R

class ScanBoxView : View {

    private val boxSize = dpToPx(300f)
    private val cornerLength = dpToPx(40f)
    private val strokeWidth = dpToPx(3f)

    private val boxRect = Rect(0, 0, boxSize.toInt(), boxSize.toInt())
    private val paint: Paint

    private fun dpToPx(dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)

    val attr: AttributeSet

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        this.attr = attr

        paint = Paint(Paint.ANTI_ALIAS_FLAG)

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        paint.color = Color.parseColor("#FFFFFF")
        paint.style = Paint.Style.STROKE
        canvas?.drawRect(boxRect, paint)

        paint.style = Paint.Style.FILL
        //绘制扫描线条
        if (laserFirstDraw) {
            laserFirstDraw = false
            mLineTop = boxRect.top
        }

        // The strip moves 6 px per frame. With a 900 px box (300 dp at density 3) its top goes 0,
        // 6, …, 894, then reaches 900 and wraps, giving about 150 frames per sweep.
        mLineTop += 6
        if (mLineTop >= boxRect.bottom) {
            mLineTop = boxRect.top
        }

        laserRect.left = boxRect.left.toFloat()
        laserRect.right = boxRect.right.toFloat()
        laserRect.top = mLineTop.toFloat()
        laserRect.bottom = (mLineTop + 18).toFloat()

        canvas!!.drawBitmap((resources.getDrawable(R.drawable.scan_laser) as BitmapDrawable).bitmap, null, laserRect, paint)

        // Asks for a redraw of the box area only, 10 ms later, which drives the next step of the
        // animation.
        postInvalidateDelayed(10, boxRect.left, boxRect.top, boxRect.right, boxRect.bottom)
    }

    private var mLineTop = 0
    private var laserFirstDraw = true
    private val laserRect = RectF()
}
