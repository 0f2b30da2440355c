package app.ui.loading

import com.solnotor.lorlalia.fninefitnesstraining.R

/** Layouts of the loading dialog. */
object LayoutIds {
    val loadingDialog: Int get() = R.layout.dialog_loading
    val layoutItemChart: Int get() = R.layout.item_biometric_chart
}
