/*
 * Draws a black filled disc with a white disc a third of its radius at its centre. The radius is
 * half the smaller side and the centre is (radius, radius). So in a 100×60 view both discs sit at
 * (30, 30) with radii 30 and 10, flush with the left edge.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class CenterPointView : View {

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        val centerPointRadius = Math.min(width / 2f, height / 2f)

        var paint = Paint(Paint.ANTI_ALIAS_FLAG);
        paint.style = Paint.Style.FILL
        paint.color = Color.BLACK
        canvas?.drawCircle(centerPointRadius, centerPointRadius, centerPointRadius, paint)

        var innerPaint = Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.style = Paint.Style.FILL
        innerPaint.color = Color.WHITE
        canvas?.drawCircle(centerPointRadius, centerPointRadius, centerPointRadius / 3, innerPaint)
    }
}
