package com.solnotor.lorlalia.myprogress.features.measures.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller
import resources.RulerViewStyleable
import kotlin.math.abs

class RulerView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    val scroller = Scroller(context)

    // These configurable attributes control the visual look of the ruler
    // and all sizes are in pixels
    var lineWidth = 4f

    // Distance between ticks
    var lineSpaceWidth = 5f

    // Line height for the ticks and text labels
    // Big is for the unit (greater) ticks
    var lineHeightBig = 60f
    // Small is for the minor unit ticks
    var lineHeightSmall = 30f
    // specific for the smallest ticks
    var lineHeightUnit = 15f

    var lineColor = Color.GRAY
    var lineColorAlpha = 1f

    private var maxTextWidth = 80f
    private var textHeight = 80f
    private var textColor = Color.BLACK

    private var textPadding = 10f

    // If the ruler is center aligned
    var center = false

    private var lastTouchX = 0
    private var scrollDelta = 0

    var vignette = false
    var textVisible = false
    var minVelocity: Int
    var maxValue: Float
    var minValue = 0f

    // Number of ticks drawn on the ruler
    private var tickCount = 0

    // Ten times the change in value between ticks
    private var valueStep: Float
    // Tick intervals, counted in ticks from minValue, at which big and middle-height lines are
    // drawn.
    var unitBig: Float
    var unitMid: Float
    var unitSmall = 1f
    var selectorValue: Float
    private var currentScrollOffset: Float = 0f
    private var minScrollOffset = 0

    var listener: OnValueChangeListener? = null
    private var velocityTracker: VelocityTracker? = null

    // Text paint is used to draw the labels above the lines
    private var textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // Line paint is used for drawing the ruler lines
    var linePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                RulerViewStyleable.RulerView
            )

        // Attributes are read by their index in the RulerView styleable
        lineWidth = typedArray.getDimension(7, lineWidth)
        lineSpaceWidth = typedArray.getDimension(6, lineSpaceWidth)
        lineHeightBig = typedArray.getDimension(3, lineHeightBig)
        lineHeightSmall = typedArray.getDimension(4, lineHeightSmall)
        lineHeightUnit = typedArray.getDimension(5, lineHeightUnit)
        lineColor = typedArray.getColor(1, lineColor)
        lineColorAlpha = typedArray.getFloat(2, lineColorAlpha)
        center = typedArray.getBoolean(0, center)
        vignette = typedArray.getBoolean(18, vignette)
        textVisible = typedArray.getBoolean(14, textVisible)
        maxTextWidth = typedArray.getDimension(13, maxTextWidth)
        textColor = typedArray.getColor(11, textColor)
        textPadding = typedArray.getDimension(12, textPadding)
        // Without attributes the ruler spans 0 to 40 with a step of 1, starting at 20.
        selectorValue = typedArray.getFloat(10, 20.0f)
        minValue = typedArray.getFloat(9, minValue)
        maxValue = typedArray.getFloat(8, 40.0f)
        valueStep = typedArray.getFloat(17, 1.0f)
        unitBig = typedArray.getFloat(15, 10.0f)
        unitMid = typedArray.getFloat(16, 5.0f)
        minVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
        textPaint.textSize = textPaint.textSize
        textPaint.color = textColor
        val metrics = textPaint.fontMetrics
        this.textHeight = metrics.descent - metrics.ascent
        linePaint.strokeWidth = lineWidth
        linePaint.color = lineColor
        linePaint.alpha = (lineColorAlpha * 255).toInt()

        // Run last, because the scroll range depends on lineSpaceWidth read above.
        this.configure(selectorValue, minValue, maxValue, valueStep)
        typedArray.recycle()
    }

    private fun updateValueFromScroll() {
        // The offset stays within minScrollOffset..0; hitting either edge zeroes the delta and
        // stops any fling.
        currentScrollOffset -= scrollDelta

        // Keep the ruler inside the screen bounds
        if (currentScrollOffset <= minScrollOffset) {
            currentScrollOffset = minScrollOffset.toFloat()
            scrollDelta = 0
            scroller.forceFinished(true)
        } else if (currentScrollOffset >= 0) {
            currentScrollOffset = 0f
            scrollDelta = 0
            scroller.forceFinished(true)
        }

        // Work out what tick the center of the ruler is at
        // currentScrollOffset will always be 0 or negative as it depicts the change in x position
        // from 0.
        // The + minValue is to offset the starting position to minValue (where on the graduated
        // scale the ruler starts)
        selectorValue =
            minValue + Math.round(abs(currentScrollOffset) / lineSpaceWidth) * valueStep / 10f

        // The listener fires only when ten times the value is an exact multiple of valueStep, e.g.
        // 20.5 * 10 = 205, and 205 % 5 == 0.
        if (10 * selectorValue % valueStep == 0f) {
            listener?.onValueChanged(
                selectorValue
            )
        }

        postInvalidate()
    }

    private fun snapToNearestTick() {
        // Same clamp as a drag, without stopping the scroller.
        currentScrollOffset -= scrollDelta
        if (currentScrollOffset <= minScrollOffset) {
            currentScrollOffset = minScrollOffset.toFloat()
        } else if (currentScrollOffset >= 0) {
            currentScrollOffset = 0f
        }

        selectorValue =
            minValue + Math.round(abs(currentScrollOffset) / lineSpaceWidth) * valueStep / 10f
        // The offset is rebuilt from the rounded value so the chosen tick lands exactly at the
        // center.
        currentScrollOffset =
            ((minValue - selectorValue) * 10) / valueStep * lineSpaceWidth

        // A fling always starts at x = 0, so resetting here lets the first computeScroll delta be
        // measured from the fling origin.
        lastTouchX = 0
        scrollDelta = 0
        if (10 * selectorValue % valueStep == 0f) {
            listener?.onValueChanged(selectorValue)
        }
        postInvalidate()
    }

    private fun flingScroller(tracker: VelocityTracker) {
        // Velocity in pixels per second; below the system minimum fling velocity the ruler stays
        // where it snapped.
        tracker.computeCurrentVelocity(1000)
        val xVelocity = tracker.xVelocity
        val absVelocity = abs(xVelocity)
        if (absVelocity > minVelocity) {
            scroller.fling(
                0,
                0,
                xVelocity.toInt(),
                0,
                Integer.MIN_VALUE,
                Integer.MAX_VALUE,
                0,
                0
            )
        }
    }

    private fun applyRange(selector: Float, min: Float, max: Float, step: Float) {
        this.selectorValue = selector
        this.maxValue = max
        this.minValue = min
        // valueStep holds ten times the step, e.g. step 0.5 gives 5.
        this.valueStep = step * 10f
        this.unitSmall = step
        // min 0, max 40, step 0.5: (400 - 0) / 5 + 1 = 81 ticks.
        this.tickCount = ((10 * maxValue - 10 * minValue) / this.valueStep).toInt() + 1
        // The last tick reaches the center at this offset: 80 ticks * 5 px gives -400.
        this.minScrollOffset = (-(this.tickCount - 1) * this.lineSpaceWidth).toInt()
        // Selector 20, min 0, valueStep 5, spacing 5: -20 / 5 * 5 * 10 = -200, which puts tick 40
        // at the center.
        this.currentScrollOffset = (this.minValue - this.selectorValue) / this.valueStep * this.lineSpaceWidth * 10
        invalidate()
    }

    fun configure(selector: Float, min: Float, max: Float, step: Float) {
        this.applyRange(selector, min, max, step)
    }


    private fun textTotalHeight(): Float {
        return this.textHeight + this.textPadding
    }

    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            // Once the fling reaches its end, the ruler settles on a tick.
            if (scroller.currX == scroller.finalX) {
                snapToNearestTick()
            } else {
                val currentX = scroller.currX
                // Same sign convention as a finger drag: moving right gives a negative delta, and
                // the offset grows toward 0.
                scrollDelta = lastTouchX - currentX
                updateValueFromScroll()
                lastTouchX = currentX
            }
        }
    }

    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)

        // Alpha of the last drawn line, also used for the labels when vignette is on
        var tickAlpha = 0

        // For each tick, draw a line
        for (i in 0 until tickCount) {

            val halfWidth = (width / 2).toFloat()
            // X offset for the line
            val x = halfWidth + currentScrollOffset + i * lineSpaceWidth
            // If the line is too far left or right, skip it
            if (x < 0 || x > width) continue

            // if there is a large tick at this position
            // draw the value for the tick
            if (i % unitBig == 0f && textVisible) {
                // The label is truncated to an integer, so a label value of 20.5 prints as "20".
                val text = ((minValue + i * valueStep / 10).toInt()).toString()

                if (vignette) {
                    textPaint.alpha = tickAlpha
                }

                canvas.drawText(
                    text, x - textPaint.measureText(text) / 2,
                    this.textHeight + paddingTop,
                    textPaint
                )
            }

            // at each tick position draw the ruler lines
            // At large tick intervals a large line is drawn under the tick value
            val tickHeight = if (i % unitBig == 0f) this.lineHeightBig else if (i % unitMid == 0f) this.lineHeightSmall else lineHeightUnit
            // Lines hang down from lineHeightBig, so all ticks share one baseline.
            var startY =
                this.lineHeightBig
            var endY = startY - tickHeight

            if (center) {
                // With lineHeightBig 60 and a 30 px tick, endY goes from 30 to 15 and startY to
                // 45, centering the line on 30.
                endY /= 2
                startY -= endY
            }

            // If text is visible on ruler, then the lines must be drawn below the text
            if (textVisible) {
                endY += this.textTotalHeight().toInt()
                startY += this.textTotalHeight().toInt()
            }

            if (vignette) {
                // Fade is 1 at the center and 0 at either edge; a quarter-width offset gives 255 *
                // 0.25 = 63.
                val fade = 1 - abs(x - halfWidth) / halfWidth
                tickAlpha = (255 * fade * fade).toInt()
                linePaint.alpha = tickAlpha
            }

            canvas.drawLine(x, startY + paddingTop, x, endY + paddingTop, linePaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The natural height is the tallest line plus padding, plus the label band when text is
        // shown.
        var heightSize = (this.lineHeightBig.toInt() + paddingTop + paddingBottom)
        if (textVisible) {
            heightSize += this.textTotalHeight().toInt()
        }
        // The width always follows the parent spec.
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSizeSpec = MeasureSpec.getSize(heightMeasureSpec)

        when (heightMode) {
            // Parent has imposed an exact size on us
            MeasureSpec.EXACTLY -> {
                heightSize = heightSizeSpec
            }
            // Child can be at most as large as the parent allows
            MeasureSpec.AT_MOST -> {
                heightSize = heightSize.coerceAtMost(heightSizeSpec)
            }
            MeasureSpec.UNSPECIFIED -> {
                // Keep the height the ruler needs
            }
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val currentX = event.x.toInt()
        // One tracker is kept and reused across gestures once obtained.
        val tracker = velocityTracker ?: VelocityTracker.obtain()
        this.velocityTracker = tracker
        velocityTracker?.addMovement(event)

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops any fling still running.
                scroller.forceFinished(true)
                lastTouchX = currentX
                scrollDelta = 0
                lastTouchX = currentX
            }
            MotionEvent.ACTION_MOVE -> {
                scrollDelta =
                    lastTouchX - currentX
                updateValueFromScroll()
                lastTouchX = currentX
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // The snap must come first: it resets lastTouchX to 0, where the fling then
                // starts.
                snapToNearestTick()
                flingScroller(velocityTracker!!)
                return false
            }
            else -> {
                lastTouchX = currentX
            }
        }
        return true
    }

    /**
     * Interface to listen for changes of the current value
     */

    interface OnValueChangeListener {
        /**
         * Called when the value changes by scrolling the ruler.
         * Only called when ten times the value is a multiple of the value step.
         *
         * @param value The current value, from minValue to maxValue
         */
        fun onValueChanged(value: Float)
    }

}
