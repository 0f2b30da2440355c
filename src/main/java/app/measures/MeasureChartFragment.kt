/*
 * Draws a single chart page for one date. newInstance stores the date's milliseconds in the
 * arguments, and onCreate reads them back. It uses the activity-scoped BiometricViewModel, so
 * every page shares one chart dataset. The chart is bound once in onViewCreated with whatever
 * chartsData holds at that moment. Since nothing observes it, a page created before the data
 * arrives stays unbound.
 */
package app.measures

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import autoclear.autoCleared
import app.ui.binding.MeasureChartBinding
import java.util.Date

class MeasureChartFragment : Fragment() {

    companion object Factory {
        fun newInstance(date: Date) = MeasureChartFragment().apply {
            arguments = Bundle().apply {
                putLong("section_number", date.time)
            }
        }
    }

    private lateinit var biometricViewModel: BiometricViewModel

    private lateinit var selectedDate: Date

    private var binding by autoCleared<MeasureChartBinding>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        biometricViewModel = ViewModelProvider(requireActivity())
            .get(BiometricViewModel::class.java)
        // The !! fails if the fragment was created without arguments, that is, not through
        // newInstance.
        selectedDate = Date(arguments?.getLong("section_number")!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MeasureChartBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.chart?.styleDetailChart()
        // Tapping a marker asks the shared view model to emit a measurement request for the
        // current biometric and descriptor.
        biometricViewModel.chartsData.value?.let {
            binding?.chart?.bindChartData(
                chartsData = it,
                selectedDate = selectedDate,
                onMarkerClick = {
                    biometricViewModel.requestMeasurement()
                }
            )
        }
    }

}
