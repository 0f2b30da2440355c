package span

import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/** Puts an avatar drawable in a text, aligned with its baseline. */
class AvatarSpan(drawable: Drawable) : ImageSpan(drawable, ALIGN_BASELINE)
