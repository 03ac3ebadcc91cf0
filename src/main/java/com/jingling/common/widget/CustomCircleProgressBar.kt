/*
 * Draws a ring whose red arc, running clockwise from the top, shows progress; setProgressNormal
 * clamps the value to 0-100 and redraws.
 */
package com.jingling.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CustomCircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var progress = 0
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 8f }
    private val oval = RectF()

    fun setProgressNormal(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The 4 px inset is half the stroke width, which keeps the stroke inside the view.
        oval.set(4f, 4f, width - 4f, height - 4f)
        paint.color = Color.LTGRAY
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.parseColor("#FF3B30")
        // -90 degrees is the top, and each point is 3.6 degrees, so 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, paint)
    }
}
