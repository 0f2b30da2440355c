package app.fendavia

import android.os.Bundle
import android.view.View
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.home.fendavia.data.FendaViaInterface
import facility.FendaViaProvider
import base.BaseFragment
import utils.ResourceUtils

abstract class BaseFacilityFragment<T> : BaseFragment() {

    protected var fendaVia: FendaViaInterface? = null
        private set

    /**
     * Replaces all four paddings: only the top gets the dimension and the other sides become zero.
     */
    protected fun applyBottomSpacing(v: View) {
        v.setPadding(
            0, ResourceUtils.getDimensionPixelSize(this, R.dimen.v2_fendavia_bottom_space_s), 0, 0)
    }

    /**
     * fendaVia stays null until this runs, so subclasses must not read it before onCreate.
     * requireActivity() throws if the fragment is not attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fendaVia = FendaViaProvider.forActivity(requireActivity())
    }
}
