/*
 * Fills the whole view with a black ellipse, which is a circle when the view is square. onDraw
 * resizes arcRect to the current size and draws a full 360° arc with useCenter, so the shape
 * follows any later size change.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class VipSelectedView : View {

    private var fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

        fillPaint.color = Color.parseColor("#000000")
        fillPaint.style = Paint.Style.FILL
    }

    private val arcRect = RectF(0f, 0f, width.toFloat(), height.toFloat())

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The view has no size yet at construction time, so take the current one
        arcRect.set(0f, 0f, width.toFloat(), height.toFloat())
        fillPaint.color = Color.parseColor("#000000")
        canvas?.drawArc(arcRect, 0f, 360f, true, fillPaint)
    }
}
