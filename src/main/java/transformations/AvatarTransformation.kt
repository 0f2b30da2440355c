/*
 * A Picasso transformation that centre-crops the picture to a square and paints it as a circle on
 * a new bitmap. Each intermediate bitmap it no longer needs is recycled.
 */
package transformations

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

/** Crops a picture to a circle, as the app shows people's avatars. */
class AvatarTransformation : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        val squared = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        // createBitmap can return the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (squared !== source) source.recycle()
        // The config can be null; ARGB_8888 is used then.
        val result = Bitmap.createBitmap(size, size, squared.config ?: Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        squared.recycle()
        return result
    }

    /**
     * The key is constant, so every picture cropped here gets the same transformation key in
     * Picasso's cache.
     */
    override fun key(): String = "avatar"
}
