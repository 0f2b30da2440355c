/*
 * Loads remote pictures into image views through Picasso. Both extension functions and loadImage
 * go through load, so each entry point gets the blank-address check.
 */
package image

import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

/** Loads a picture from [url] into an image view through Picasso, with the given transformations. */
object ImageLoader {
    fun load(view: ImageView, url: String, transformations: List<Transformation> = emptyList()) {
        // A blank or whitespace-only address returns before Picasso is called, so the view keeps
        // its current image.
        if (url.isBlank()) return
        Picasso.get().load(url).transform(transformations).into(view)
    }

    fun loadImage(view: ImageView, url: String, transformations: List<Transformation> = emptyList()) =
        load(view, url, transformations)
}

fun ImageView.loadImage(url: String, transformations: List<Transformation>) = ImageLoader.load(this, url, transformations)

fun ImageView.load(url: String, transformations: List<Transformation>) = ImageLoader.load(this, url, transformations)
