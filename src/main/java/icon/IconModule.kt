package icon

import androidx.annotation.DrawableRes

/** The icon an action wrapper shows while idle: a drawable resource. */
class IconModule(@DrawableRes val drawableRes: Int)
