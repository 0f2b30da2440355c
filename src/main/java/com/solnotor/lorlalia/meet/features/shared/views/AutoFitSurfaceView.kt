/*
 * A SurfaceView that, once given an aspect ratio, measures itself to cover all of the offered
 * space while keeping that ratio, inverting it when the space is portrait; until then it takes the
 * offered size.
 */
package com.solnotor.lorlalia.meet.features.shared.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceView
import android.view.View
import kotlin.math.roundToInt

class AutoFitSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle) {
    companion object {
        private val TAG = AutoFitSurfaceView::class.java.simpleName
    }

    private var aspectRatio: Float = 0f

    fun setAspectRatio(width: Int, height: Int) {
        // Zero is rejected as well; a zero width would give ratio 0, which onMeasure treats as
        // unset.
        require(width > 0 && height > 0) { "Size cannot be negative" }
        aspectRatio = width.toFloat() / height
        holder.setFixedSize(width, height)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        if (aspectRatio == 0f) {
            setMeasuredDimension(width, height)
        } else {
            // Example: ratio 16:9 with 1000x1920 offered is portrait, so the ratio becomes 0.5625;
            // since 1000 < 1080, the view measures 1080x1920 and overflows its width.
            val newAspectRatio = if (width > height) aspectRatio else 1f / aspectRatio
            val (newWidth, newHeight) = if (width < height * newAspectRatio) {
                (height * newAspectRatio).roundToInt() to height
            } else {
                width to (width / newAspectRatio).roundToInt()
            }
            Log.d(TAG, "Measured dimensions set: $newWidth x $newHeight")
            setMeasuredDimension(newWidth, newHeight)
        }
    }
}
