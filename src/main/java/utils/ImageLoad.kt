package utils

import android.widget.ImageView
import com.squareup.picasso.Picasso

/** Loads the image at [url] into this view. */
fun ImageView.loadImage(url: String) = Picasso.get().load(url).into(this)
