package scanner

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.api.getErrorMessage
import app.api.isSuccess
import app.facility.FacilityViewModel
import app.facilitycode.FacilityCodeViewModel
import app.facilitycode.R
import inputtext.joinByFacilityCode
import inputtext.observeAnswer
import interfaces.FacilityCodeNavigationManager

/**
 * The camera scanner of facility codes. The camera is a device: its preview area stands in for it here, and a
 * code it reads ([onCodeRead]) joins the facility the same way as a typed code.
 */
class FacilityCodeScannerFragment : Fragment(R.layout.fragment_facility_code_scanner) {

    private val codeViewModel by viewModels<FacilityCodeViewModel>()
    private val facilityViewModel by activityViewModels<FacilityViewModel>()
    private var joining = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { requireActivity().onBackPressed() }
            findViewById<View>(R.id.toolbar_back).setOnClickListener { requireActivity().onBackPressed() }
        }
        view.findViewById<Button>(R.id.type_code_button).setOnClickListener {
            (activity as FacilityCodeNavigationManager).showInputText()
        }
    }

    /** A code the camera read; while one is being joined, further reads are ignored. */
    fun onCodeRead(code: String) {
        if (joining || view == null) return
        joining = true
        val message = requireView().findViewById<TextView>(R.id.scanner_message)
        joinByFacilityCode(requireContext(), code, codeViewModel, facilityViewModel).observeAnswer(viewLifecycleOwner) { answer ->
            if (answer.isSuccess()) {
                joining = false
                (activity as FacilityCodeNavigationManager).finishWithResult()
                return@observeAnswer
            }
            // Not a facility's code: it may be an equipment's QR code, which joins the equipment's facility.
            codeViewModel.joinFacilityByEquipmentQrCode(requireContext(), code.trim()).observe(viewLifecycleOwner) { joined ->
                joining = false
                if (joined.isSuccess()) {
                    (activity as FacilityCodeNavigationManager).finishWithResult()
                } else {
                    message.text = answer.getErrorMessage(getString(R.string.common_error)).orEmpty()
                        .ifEmpty { getString(R.string.common_error) }
                }
            }
        }
    }

    companion object {
        fun newInstance(): FacilityCodeScannerFragment = FacilityCodeScannerFragment()
    }
}
