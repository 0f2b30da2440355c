package com.solnotor.lorlalia.sdk.android.login.ui.features

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import loginsdk.R

/** A page of the sign-in screen: it tells the screen its title, subtitle, background and whether back leads out of it. */
abstract class AuthBaseFragment : Fragment() {

    /** The picture behind the sign-in pages. */
    enum class Background(@DrawableRes private val image: Int) {
        Default(R.drawable.auth_background);

        fun getImageResource(): Int = image
    }

    open fun hasBackAction(): Boolean = true

    @StringRes
    abstract fun getTitleRes(): Int

    @StringRes
    open fun getSubtitleRes(): Int = 0

    open fun getBackground(): Background = Background.Default
}
