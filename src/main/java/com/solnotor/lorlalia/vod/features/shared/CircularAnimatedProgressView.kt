/*
 * Draws a stroked circular arc in one of two modes. In determinate mode it shows a fixed fraction
 * of max, starting from the top. In indeterminate mode two infinite animators run together: one
 * turns startAngle through 0..360 every 2000 ms, and the other grows sweepLength through 0..260
 * every 700 ms. Each repeat of the length animator flips reversed and may shift a rotation offset,
 * and draw combines these shared fields each frame. The running flag keeps start and stop from
 * acting twice.
 */
package com.solnotor.lorlalia.vod.features.shared

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import measure.MeasureUtils
import com.solnotor.sdk.theme.SolnotorTheme

class CircularAnimatedProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var startAngle: Float = 0f
    private var sweepLength: Float = 0f
    private var rotation: Float = 0f
    private var reversed: Boolean = false
    private var running: Boolean = false
    private var animating: Boolean = false

    private val bounds: RectF = RectF()
    private val paint: Paint = Paint()
    private val sweepAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 360f)
    private val lengthAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 260f)
    private val animatorSet: AnimatorSet = AnimatorSet()

    /**
     * Switching on starts the animators and switching off stops them. Set it to false before
     * assigning progress, because the progress setter rejects writes while indeterminate is true.
     */
    var indeterminate = false
        set(value) {
            field = value
            if(value) start()
            else stop()
        }
    var max: Int = 100
    var progress: Int = 0
        set(value) {
            require(!indeterminate) { "You can't set the progress when the view is in indeterminate mode" }
            field = value
            invalidate()
        }

    init {
        paint.run {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 4f
            color = SolnotorTheme.from(context).primaryColor()
        }

        animating = true
        sweepAnimator.run {
            interpolator = LinearInterpolator()
            duration = 2000
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                startAngle = it.animatedValue as Float
            }
        }

        lengthAnimator.run {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 700
            repeatCount = ValueAnimator.INFINITE
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationRepeat(animation: Animator) {
                    advanceRotation()
                    animating = false
                }
            })
            addUpdateListener {
                sweepLength = it.animatedValue as Float
                // After each repeat, animating is false, so frames are invalidated again only once
                // the length value falls below 5, near the start of the next cycle.
                if (sweepLength < 5) {
                    animating = true
                }
                if (animating) {
                    invalidate()
                }
            }
        }
    }

    private fun start() {
        if (running) return

        running = true
        // playTogether is called on every start. The running guard above prevents a second call
        // while the set is already going.
        animatorSet.playTogether(sweepAnimator, lengthAnimator)
        animatorSet.start()
    }

    private fun stop() {
        if (!running) return

        running = false
        animatorSet.cancel()
    }

    private fun advanceRotation() {
        reversed = !reversed
        // Rotation moves 100 degrees only on the repeats that set reversed, which is every second
        // repeat. With the modulo, the sequence runs 0, 100, 200, 300, 40.
        if (reversed) rotation = (rotation + 100) % 360
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if(indeterminate) {
            // In the forward phase the arc starts at startAngle - rotation + sweepLength and spans
            // 310 - sweepLength degrees, so its far end stays fixed while the near end catches up.
            // For example, sweepLength 0 gives 310 degrees and 260 gives 50. In the reversed phase
            // the arc starts at startAngle - rotation and spans sweepLength + 50 degrees, so it
            // grows from that fixed start.
            val sweepAngle = if (!reversed) {
                360 - sweepLength - 50
            } else {
                (sweepLength + 50)
            }
            canvas.drawArc(bounds, startAngle - rotation + if (!reversed) sweepLength else 0f, sweepAngle, false, paint)
        } else {
            // The determinate arc starts at -90 degrees, the top of the circle. For example,
            // progress 25 of max 100 sweeps 90 degrees.
            val sweepAngle = 360f * progress / max
            canvas.drawArc(bounds, -90f, sweepAngle, false, paint)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (indeterminate) start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This cancels the infinite animators. indeterminate stays true, and they restart
        // when the view is attached again.
        stop()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val finalHeight = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val finalWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // Forces the view square using chooseSquare. The bounds are inset by half the 4-pixel
        // stroke so the whole stroke fits inside the view, for example size 100 gives bounds
        // 2..98.
        val size = MeasureUtils.chooseSquare(finalWidth, finalHeight)
        setMeasuredDimension(size, size)
        bounds.set(
            0f + paint.strokeWidth / 2,
            0f + paint.strokeWidth / 2,
            size.toFloat() - paint.strokeWidth / 2,
            size.toFloat() - paint.strokeWidth / 2
        )
    }

    /**
     * This Int overload changes only the paint's alpha, separately from View.setAlpha(Float).
     */
    fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

}
