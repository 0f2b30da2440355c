package ui.extensions

import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

/** Loads the image at [url] into this view (nothing for a blank one), optionally transformed. */
fun ImageView.load(url: String?, transformation: Transformation? = null) {
    if (url.isNullOrBlank()) return
    Picasso.get().load(url).apply { transformation?.let { transform(it) } }.into(this)
}
