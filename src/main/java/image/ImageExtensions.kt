package image

import android.widget.ImageView
import com.squareup.picasso.Picasso

/** Loads the picture at [url] into this view; an empty address leaves the view as it is. */
fun ImageView.loadImage(url: String?) {
    if (url.isNullOrEmpty()) return
    Picasso.get().load(url).into(this)
}

/** Loads the picture at [url] into this view, showing [placeholder] until it arrives; an empty address leaves the view as it is. */
fun ImageView.loadImage(url: String?, placeholder: Int) {
    if (url.isNullOrEmpty()) return
    Picasso.get().load(url).placeholder(placeholder).into(this)
}
