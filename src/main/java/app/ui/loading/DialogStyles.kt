package app.ui.loading

import com.solnotor.lorlalia.fninefitnesstraining.R

/** Styles of the loading dialog. */
object DialogStyles {
    val loadingDialog: Int get() = R.style.LoadingDialog
}
