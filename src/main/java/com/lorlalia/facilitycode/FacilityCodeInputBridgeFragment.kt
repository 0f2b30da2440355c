/*
 * Offers a choice between the scanner and the app download screen and forwards each button tap to
 * the host activity's FacilityCodeNavigationManager. Both toolbar back controls defer to the
 * activity's own back handling.
 */
package com.lorlalia.facilitycode

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.facilitycode.R
import databinding.FragmentFacilityCodeInputBridgeBinding
import interfaces.FacilityCodeNavigationManager

/**
 * Fragment that lets the user start either the scanner flow or the app download flow.
 */
internal class FacilityCodeInputBridgeFragment :
    Fragment(R.layout.fragment_facility_code_input_bridge) {

    private lateinit var binding: FragmentFacilityCodeInputBridgeBinding
    private lateinit var navigator: FacilityCodeNavigationManager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = FragmentFacilityCodeInputBridgeBinding.bind(view)

        // The host activity must implement FacilityCodeNavigationManager, or this cast throws when
        // the view is created.
        navigator = (activity as FacilityCodeNavigationManager)

        binding.toolbar.apply {
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener(::onBackClick)
            // The toolbar must contain a view with id toolbar_back, and that view shares one
            // handler with the navigation icon.
            findViewById<View>(R.id.toolbar_back).setOnClickListener(::onBackClick)
        }

        binding.scannerButton.setOnClickListener(::onScannerClick)
        binding.downloadAppButton.setOnClickListener(::onDownloadAppClick)
    }

    private fun onBackClick(@Suppress("UNUSED_PARAMETER") v: View) {
        requireActivity().onBackPressed()
    }

    private fun onScannerClick(@Suppress("UNUSED_PARAMETER") v: View) {
        navigator.showScanner()
    }

    private fun onDownloadAppClick(@Suppress("UNUSED_PARAMETER") v: View) {
        navigator.showAppDownload()
    }
}
