package images

import android.widget.ImageView

/** Shows the drawable [iconRes]; 0 clears the image. */
fun ImageView.bindIcon(iconRes: Int) {
    if (iconRes == 0) setImageDrawable(null) else setImageResource(iconRes)
}
