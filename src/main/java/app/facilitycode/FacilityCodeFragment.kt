/*
 * Facility code screen with back navigation and a download button that opens an access link. A
 * click logs an analytics event, shows a progress indicator, then observes the LiveData from
 * FacilityCodeViewModel.getTgAppAccessLink on the view lifecycle. When the result arrives,
 * progress is hidden and the link opens through an ACTION_VIEW intent. A failed or empty result
 * shows an error message dialog instead. The hosting activity must implement the facility code
 * navigation interface, because onViewCreated casts it.
 */
package app.facilitycode

import analytics.logEvent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.api.getDataOrNull
import app.api.getErrorMessage
import databinding.FacilityCodeBinding
import dialogs.showDialog
import dialogs.showMessageDialog
import interfaces.FacilityCodeNavigationManager as IFacilityCodeNavigationManager
import progress.hideProgress
import progress.showProgress

class FacilityCodeFragment : Fragment(R.layout.fragment_facility_code) {

    companion object {

        fun newInstance(): FacilityCodeFragment {
            return FacilityCodeFragment()
        }

    }

    /**
     * Scoped to this fragment by viewModels(), so the view model and its cached repositories
     * survive view recreation until the fragment is destroyed.
     */
    private val viewModel by viewModels<FacilityCodeViewModel>()
    private lateinit var navigationManager: IFacilityCodeNavigationManager
    private lateinit var binding: FacilityCodeBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FacilityCodeBinding.bind(view)
        // An activity that does not implement the interface makes this cast throw
        // ClassCastException when the view is created.
        navigationManager = activity as IFacilityCodeNavigationManager
        binding.toolbar.setNavigationIcon(R.drawable.ic_back)
        binding.toolbar.setNavigationOnClickListener { onBackClick(it) }
        // Both the toolbar's navigation icon and this separate back view go to the same handler,
        // which delegates to the activity's back handling.
        view.findViewById<View>(R.id.toolbar_back).setOnClickListener { onBackClick(it) }
        binding.downloadButton.setOnClickListener { onDownloadClick(it) }
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onDownloadClick(view: View) {
        logEvent(requireContext(), "facilityCodeDownloadTgApp")
        showProgress(requireActivity())
        // Each click builds a new LiveData with its own observer tied to viewLifecycleOwner.
        // Repeated clicks therefore start separate requests, and each hides the progress indicator
        // when it completes.
        viewModel.getTgAppAccessLink(requireContext()).observe(
            viewLifecycleOwner,
            Observer { result ->
                hideProgress(requireActivity())
                // A null from getDataOrNull, meaning a failed result with no link, falls through
                // to the error branch below.
                result.getDataOrNull()?.let { url ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // startActivity throws when no installed app can handle the URI, for example
                    // ActivityNotFoundException. That case is caught here and shown as the "app
                    // not found" dialog.
                    try {
                        startActivity(intent)
                    } catch (ex: Exception) {
                        requireActivity().showDialog(
                            messageId = R.string.facility_code_app_not_found,
                            positiveButtonTextId = R.string.common_ok
                        )
                    }
                } ?: run {
                    // No link, or the "app not found" dialog gave no result: show the error message
                    val message = result.getErrorMessage(getString(R.string.common_error)) ?: ""
                    // The generic error string is passed to getErrorMessage as its default. If the
                    // call still returns null, the dialog shows an empty message.
                    requireContext().showMessageDialog(
                        message = message,
                        positiveButtonText = getString(R.string.common_ok)
                    )
                }
            }
        )
    }

}
