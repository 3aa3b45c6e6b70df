/*
 * Draws a horizontal step indicator: one circle per title, joined by lines, with each title's text
 * below its circle. setTitles sets the step count and setCurrentStep the progress, and both call
 * postInvalidate. onDraw lays everything out in pixels from the width and paddings saved by
 * onMeasure. Steps up to currentStep get a larger circle with a check mark and a solid line
 * leading into them; later steps get a plain circle and a dashed line.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.fentera.travelclient.lemon.R

open class StepView : View {

    private var stepNum = 0
    private var currentStep: Int = 0
    private var titles: Array<String>? = null

    private var measuredWidth: Int = 0

    private var paddingLeftPx: Int = 0
    private var paddingRightPx: Int = 0
    private var paddingBottomPx: Int = 0
    private var paddingTopPx: Int = 0

    private val maxPadding = 100
    private val radius = 22f
    private val scale = 1.5f

    private val activeColor = resources.getColor(R.color.colorCanGoYellow)
    private val completedColor = Color.parseColor("#ffffff")
    private val accentColor = resources.getColor(R.color.colorCanGoYellow)
    private val textColor = resources.getColor(R.color.colorAppText)

    private var circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var checkPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var solidLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dashPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dashPath: Path = Path()

    init {
        circlePaint.color = activeColor
        circlePaint.style = Paint.Style.FILL

        checkPaint.color = completedColor
        checkPaint.strokeWidth = 5f
        checkPaint.style = Paint.Style.FILL

        textPaint.color = textColor
        textPaint.isAntiAlias = true
        textPaint.textSize = resources.getDimension(R.dimen.app_x_small_text_size);
        textPaint.textAlign = Paint.Align.CENTER

        solidLinePaint.color = accentColor
        solidLinePaint.strokeWidth = 5f
        solidLinePaint.style = Paint.Style.STROKE

        dashPaint.color = accentColor
        //设置画笔效果为虚线
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(10f, 10f), 0f)
        dashPaint.strokeWidth = 5f
        dashPaint.style = Paint.Style.STROKE
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    fun getStepNum() = stepNum

    fun getCurrentStep() = currentStep

    fun setCurrentStep(currentStep: Int) {
        this.currentStep = currentStep
        postInvalidate()
    }

    fun setTitles(titles: Array<String>) {
        this.titles = titles
        stepNum = titles.size
        postInvalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val desiredWidth = MeasureSpec.getSize(widthMeasureSpec)
        // Height is capped at radius * scale * 2 + 120 = 186 px, then forced EXACTLY with top and
        // bottom padding added. Left and right padding are raised to at least maxPadding (100 px).
        val desiredHeight = MeasureSpec.getSize(heightMeasureSpec)

        //获取view的实际高度
        val actualHeight = desiredHeight.toFloat().coerceAtMost(radius * scale * 2 + 60 * 2).toInt()

        //限制padding值
        paddingLeftPx = paddingLeft.coerceAtLeast(maxPadding)
        paddingRightPx = paddingRight.coerceAtLeast(maxPadding)
        paddingBottomPx = paddingBottom
        paddingTopPx = paddingTop

        //保存这个view的宽度
        measuredWidth = desiredWidth

        //保持原宽度，高度使用实际的高度值
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(actualHeight + paddingTopPx + paddingBottomPx, MeasureSpec.EXACTLY)
        )
    }

    override fun onDraw(canvas: Canvas) {

        // Nothing is drawn until titles are set and non-empty. lineWidth is the width left after
        // the small circles and side paddings, split into stepNum − 1 gaps (at least 1). For
        // example, width 1080, 4 steps and padding 100 give (1080 − 176 − 200) / 3 ≈ 234.7 px.
        if (titles == null || titles!!.size == 0) return
        //总宽度-所有圆的宽度-左右padding
        val lineWidth = (measuredWidth - 2 * radius * stepNum - paddingLeftPx - paddingRightPx) / (stepNum - 1).coerceAtLeast(1)

        //计算出有多少条线段
        val linesNum = stepNum
        val draw4CircleNumber = stepNum

        //文字基线的纵坐标
        val textBaseline = radius * scale + paddingTopPx + radius * scale + 60

        dashPath.reset()
        // Segment i runs from the right edge of small circle i − 1 to the left edge of circle i.
        // For i = 0, start and end are both 2 * radius + paddingLeftPx, so that segment has zero
        // length.
        for (i in 0.until(linesNum)) {

            //计算出每条边的起始坐标与结束坐标
            val startLine = ((i - 1).coerceAtLeast(0) * lineWidth + i.coerceAtLeast(1) * 2 * radius) + paddingLeftPx
            val endLine = (i * lineWidth + i.coerceAtLeast(1) * 2 * radius) + paddingLeftPx

            if (i <= currentStep) {
                canvas.drawLine(startLine, radius * scale + paddingTopPx, endLine, radius * scale + paddingTopPx, solidLinePaint)
            } else {
                // dashPath is reset only once before the loop, so each drawPath call draws every
                // dashed segment added so far.
                dashPath.moveTo(startLine, radius * scale + paddingTopPx)
                dashPath.lineTo(endLine, radius * scale + paddingTopPx)
                canvas.drawPath(dashPath, dashPaint)
            }
        }

        //画圈
        for (i in 0.until(draw4CircleNumber)) {
            circlePaint.color = activeColor
            //设置画笔颜色,默认画出的圆是当前步骤颜色
            //计算出步骤的小圆与大圆的起始坐标
            val startCircle = (i * 2 + 1f) * radius + i * lineWidth + paddingLeftPx
            // currentStep is not clamped: below 0, no step is checked; at stepNum − 1 or above,
            // every step is.
            if (i <= currentStep) {
                //画笔进入到步骤/是当前步骤时,半径放大,且画上√
                canvas.drawCircle(startCircle, radius * scale + paddingTopPx, radius * scale, circlePaint)

                // With radius 22, the check runs from (cx − 15, cy) down to (cx − 3.7, cy + 15),
                // then up to (cx + 19, cy − 14), where cy is 33 + paddingTopPx.
                canvas.drawLine(
                        startCircle - radius + 7, radius * scale + paddingTopPx,
                        startCircle - radius / 6, radius * scale + radius + paddingTopPx - 7, checkPaint)
                canvas.drawLine(startCircle - radius / 6, radius * scale + radius + paddingTopPx - 7,
                        startCircle + radius - 3, radius * scale + paddingTopPx - radius / 2 - 3, checkPaint)
            } else {
                //画笔进入到非步骤小圆时画出正常小圆
                canvas.drawCircle(startCircle, radius * scale + paddingTopPx, radius, circlePaint)
            }
        }
        //画文字
        for (i in 0.until(stepNum)) {
            //用于标记文字的位置
            textPaint.color = textColor
            var text: String = titles?.get(i) ?: ""
            // Each title is centred on its circle (textAlign CENTER) at baseline 126 +
            // paddingTopPx. That is 60 px below the bottom of an enlarged circle.
            val textStart = (i * 2 + 1) * radius + i * lineWidth + paddingLeftPx
            canvas.drawText(text, textStart, textBaseline, textPaint)
        }

    }
}
