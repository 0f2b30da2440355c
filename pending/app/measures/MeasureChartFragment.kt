package app.measures

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.shared.autoCleared
import com.solnotor.lorlalia.myprogress.databinding.FragmentMeasureChartBinding
import java.util.Date

class MeasureChartFragment : Fragment() {

    /**
     * The page date travels as epoch milliseconds under this key.
     */
    companion object Factory {
        fun newInstance(date: Date) = MeasureChartFragment().apply {
            arguments = Bundle().apply {
                putLong("section_number", date.time)
            }
        }
    }

    private lateinit var biometricViewModel: BiometricViewModel

    private lateinit var selectedDate: Date

    private var binding by autoCleared<FragmentMeasureChartBinding>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Activity scope makes every chart page use the same view model.
        biometricViewModel = ViewModelProvider(requireActivity())
            .get(BiometricViewModel::class.java)
        // Throws when the fragment was not created through newInstance.
        selectedDate = Date(arguments?.getLong("section_number")!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMeasureChartBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.chart?.styleDetailChart()
        // Reads chartsData once; if nothing has been emitted yet, the chart stays unbound, since
        // nothing observes later changes.
        biometricViewModel.chartsData.value?.let {
            binding?.chart?.bindChartData(
                chartData = it,
                date = selectedDate,
                action = {
                    biometricViewModel.requestMeasurement()
                }
            )
        }
    }

}
