/*
 * Screen where the user types a facility code. Send rejects a blank code, shows progress and runs
 * joinByFacilityCode. On success it tells the host activity to finish the flow; otherwise it shows
 * the message in the error text. The code view model belongs to this fragment, while the facility
 * view model is shared with the activity's other fragments.
 */
package inputtext

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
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
import interfaces.FacilityCodeNavigationManager
import progress.hideProgress
import progress.showProgress

/** The facility code typed by the user: a known code joins its facility and ends the flow; a wrong one shows its error. */
class FacilityCodeInputTextFragment : Fragment(R.layout.fragment_facility_code_input_text) {

    private val codeViewModel by viewModels<FacilityCodeViewModel>()
    private val facilityViewModel by activityViewModels<FacilityViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar's navigation icon and its toolbar_back view both go back the same way.
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener { requireActivity().onBackPressed() }
            findViewById<View>(R.id.toolbar_back).setOnClickListener { requireActivity().onBackPressed() }
        }
        view.findViewById<Button>(R.id.send_button).setOnClickListener { send(view) }
    }

    private fun send(view: View) {
        val code = view.findViewById<EditText>(R.id.code_input).text.toString()
        val error = view.findViewById<TextView>(R.id.code_error)
        // A blank code is rejected without any request; spaces around a valid code are trimmed
        // later by joinByFacilityCode.
        if (code.isBlank()) {
            showError(error, getString(R.string.facility_code_empty))
            return
        }
        // Hides the error from an earlier attempt before the new request.
        error.visibility = View.GONE
        showProgress(requireActivity())
        // Observed with the view's lifecycle, so an answer arriving after the view is destroyed is
        // not delivered to it.
        joinByFacilityCode(requireContext(), code, codeViewModel, facilityViewModel).observeAnswer(viewLifecycleOwner) { answer ->
            hideProgress(requireActivity())
            if (answer.isSuccess()) {
                (activity as FacilityCodeNavigationManager).finishWithResult()
            } else {
                // With orEmpty and ifEmpty, a null or empty message still shows common_error.
                showError(error, answer.getErrorMessage(getString(R.string.common_error)).orEmpty()
                    .ifEmpty { getString(R.string.common_error) })
            }
        }
    }

    private fun showError(view: TextView, message: String) {
        view.text = message
        view.visibility = View.VISIBLE
    }

    companion object {
        fun newInstance(): FacilityCodeInputTextFragment = FacilityCodeInputTextFragment()
    }
}
