/*
 * Loads pictures into image views through Picasso, from a web address or a drawable resource. The
 * other entry points delegate to loadUrl or loadResource, which add the given transformations
 * before loading.
 */
package images

import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

/** Loads a picture (from an address or a drawable) into an image view through Picasso, with the given transformations. */
object ImageLoader {
    fun loadUrl(view: ImageView, url: String, transformations: List<Transformation> = emptyList()) {
        Picasso.get().load(url).transform(transformations).into(view)
    }

    /**
     * The two load overloads are chosen by argument type: a String goes to loadUrl, an Int to
     * loadResource.
     */
    fun load(view: ImageView, url: String, transformations: List<Transformation> = emptyList()) = loadUrl(view, url, transformations)

    fun load(view: ImageView, drawableRes: Int, transformations: List<Transformation> = emptyList()) =
        loadResource(view, drawableRes, transformations)

    fun loadResource(view: ImageView, drawableRes: Int, transformations: List<Transformation> = emptyList()) {
        Picasso.get().load(drawableRes).transform(transformations).into(view)
    }

    /**
     * Loads drawableRes as the picture itself, exactly as loadResource does.
     */
    fun loadPlaceholder(view: ImageView, drawableRes: Int, transformations: List<Transformation> = emptyList()) =
        loadResource(view, drawableRes, transformations)
}
