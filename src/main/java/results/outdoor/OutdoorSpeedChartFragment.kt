/*
 * Shows an outdoor result's chart with its average speed and its highest value, labelled in the
 * user's measurement system. onCreateView reads the result id from the arguments and waits for the
 * user profile. Only then does it observe chart entries and the summary, because both labels need
 * the metric or imperial choice. Chart entries go to pushChartData, which fills the chart and the
 * altitude label, and the summary fills the speed label.
 */
package results.outdoor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import autoclear.autoCleared
import base.BaseFragment
import resource.ResultCallback
import chart.ChartEntry
import chart.ChartResponse
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.results.features.activity.shared.widget.ResultChartView
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyTypes
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import databinding.FragmentOutdoorSpeedChartBinding
import viewmodel.ResultsViewModel

class OutdoorSpeedChartFragment : BaseFragment() {

    /**
     * Scoped to the activity, so this fragment shares the ViewModel instance with the other
     * fragments of that activity.
     */
    private val viewModel: ResultsViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ResultsViewModel::class.java)
    }

    private var binding: FragmentOutdoorSpeedChartBinding? by autoCleared()

    companion object Factory {
        // onCreateView reads back the id stored under the "id" key, and without it nothing is
        // loaded.
        fun newInstance(id: String): OutdoorSpeedChartFragment {
            val fragment = OutdoorSpeedChartFragment()
            val args = Bundle()
            args.putString("id", id)
            fragment.arguments = args
            return fragment
        }
    }

    private fun observeChartData(id: String, measurementSystem: MeasurementSystemTypes) {
        viewModel.getChartData(requireContext(), id).observe(viewLifecycleOwner, object : ResultCallback<List<ChartEntry>>() {
            override fun onSuccess(data: List<ChartEntry>) {
                pushChartData(data, measurementSystem)
            }

            override fun onLoading() {
                // nothing
            }
        })

        viewModel.getSummary(requireContext(), id).observe(viewLifecycleOwner, object : ResultCallback<ChartResponse>() {
            override fun onSuccess(data: ChartResponse) {
                // Picks the first item whose key equals the string form of AvgSpeed. If none
                // matches, the label shows 0.
                val avgSpeedItem = data.items().firstOrNull { it.key() == PhysicalPropertyTypes.AvgSpeed.toString() }
                val speedValue = avgSpeedItem?.value()?.toString() ?: "0"
                binding?.speedValue?.let { tv ->
                    tv.text = if (measurementSystem == MeasurementSystemTypes.Metric)
                        String.format("%s %s", speedValue, getString(R.string.logbook_item_gps_chart_speed_km_h))
                    else
                        String.format("%s %s", speedValue, getString(R.string.logbook_item_gps_chart_speed_miles_h))
                }
            }
        })
    }

    private fun pushChartData(items: List<ChartEntry>, measurementSystem: MeasurementSystemTypes) {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so only
        // positive values move the maximum. Entries 12.7 and 40.9 give 40, because toInt
        // truncates, while entries that are all 0 or below leave it unchanged and show "--".
        var maxAlt = Double.MIN_VALUE
        items.forEach { if (maxAlt < it.value()) maxAlt = it.value() }
        // "--" when no entry went above the starting sentinel
        val alt = if (maxAlt != Double.MIN_VALUE) maxAlt.toInt() else "--"
        val altitudeText = if (measurementSystem == MeasurementSystemTypes.Metric)
            "$alt ${getString(R.string.physical_property_altitude_um_metric)}"
        else
            "$alt ${getString(R.string.um_Feet)}"
        binding?.altitudeValue?.text = altitudeText

        binding?.chart?.setData(items, measurementSystem)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentOutdoorSpeedChartBinding.inflate(inflater, container, false)
        binding?.chart?.setChartStyle(ResultChartView.ChartStyle.OUTDOOR)

        val id = arguments?.getString("id")
        // A missing id skips all loading and leaves the view without data.
        id?.let {
            viewModel.loadUserProfile(requireContext()).observe(viewLifecycleOwner,
                object : ResultCallback<UserProfile>() {
                    override fun onSuccess(profile: UserProfile) {
                        observeChartData(it, profile.measurementSystem())
                    }
                })
        }

        return binding?.root
    }
}
