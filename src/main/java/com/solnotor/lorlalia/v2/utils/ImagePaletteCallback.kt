/*
 * When an image loads, reports whether it is dark, then calls onLoaded; a failed load calls
 * onFailed.
 */
package com.solnotor.lorlalia.v2.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.squareup.picasso.Callback

/** Told when an image has loaded whether it is dark (by the mean brightness of a sample of its pixels). */
abstract class ImagePaletteCallback(private val imageView: ImageView) : Callback {

    abstract fun onPaletteReady(darkColors: Boolean)
    open fun onLoaded() {}
    open fun onFailed() {}

    /**
     * Only bitmap drawables get a darkness check; onLoaded runs either way.
     */
    override fun onSuccess() {
        (imageView.drawable as? BitmapDrawable)?.bitmap?.let { onPaletteReady(isDark(it)) }
        onLoaded()
    }

    override fun onError(e: Exception?) = onFailed()

    private fun isDark(bitmap: Bitmap): Boolean {
        var sum = 0.0
        var n = 0
        // About 400 samples: a 1000×800 image gives step 2000. Images under 400 pixels use step 1
        // and sample every pixel.
        val step = (bitmap.width * bitmap.height / 400).coerceAtLeast(1)
        var i = 0
        while (i < bitmap.width * bitmap.height) {
            val c = bitmap.getPixel(i % bitmap.width, i / bitmap.width)
            // Weighted brightness in the range 0 to 255.
            sum += (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000.0
            n++
            i += step
        }
        // An image with no pixels counts as dark; otherwise, dark means a mean brightness below
        // 128.
        return n == 0 || sum / n < 128
    }
}
