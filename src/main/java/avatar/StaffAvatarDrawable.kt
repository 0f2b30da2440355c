/*
 * Draws a round avatar into the drawable's bounds as a grey-blue disc with a stroked ring of the
 * border colour on top, both centred.
 */
package avatar

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** A staff member's round avatar with a ring of [borderColor]; drawn as a filled circle until a picture is set. */
class StaffAvatarDrawable(context: Context, val url: String?, private val borderColor: Int, private val borderWidth: Int) : Drawable() {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF90A4AE.toInt() }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = borderColor; strokeWidth = borderWidth.toFloat() }

    override fun draw(canvas: Canvas) {
        // The radius is half the shorter side, so bounds of 100 by 80 give 40.
        val r = bounds.width().coerceAtMost(bounds.height()) / 2f
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r, fill)
        // A stroke is centred on its path, so the radius is pulled in by half the width. With
        // width 4 and radius 40, the ring covers 36 to 40 and stays inside the disc.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), r - borderWidth / 2f, ring)
    }

    override fun setAlpha(alpha: Int) { fill.alpha = alpha; ring.alpha = alpha }
    /**
     * Only the fill takes the filter, so the ring keeps its border colour.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) { fill.colorFilter = colorFilter }
    /**
     * The corners outside the circle stay transparent.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
