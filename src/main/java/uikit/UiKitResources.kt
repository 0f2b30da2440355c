package uikit

import com.solnotor.lorlalia.fninefitnesstraining.R

/** The UI kit's colours. */
object Colors {
    val text: Int get() = R.color.uikit_text
}

/** The UI kit's sizes. */
object Dimens {
    val padding: Int get() = R.dimen.uikit_padding
}

/** The UI kit's icons. */
object Drawables {
    val back: Int get() = R.drawable.uikit_back
    val close: Int get() = R.drawable.uikit_close
}

/** The UI kit's view attributes. */
object Styleables {
    val SimpleToolbar: IntArray get() = R.styleable.SimpleToolbar
    val title: Int get() = R.styleable.SimpleToolbar_title
    val actionText: Int get() = R.styleable.SimpleToolbar_actionText
    val icon: Int get() = R.styleable.SimpleToolbar_icon
}
