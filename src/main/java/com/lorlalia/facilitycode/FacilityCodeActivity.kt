/*
 * Hosts the facility code flow in one fragment container and acts as the
 * FacilityCodeNavigationManager that its fragments call to switch screens. start launches it for a
 * result and passes the scanner flag as an extra, onCreate reads that flag, and finishWithResult
 * returns RESULT_OK to the launcher.
 */
package com.lorlalia.facilitycode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import app.facilitycode.FacilityCodeFragment
import app.facilitycode.R
import base.BaseActivity
import databinding.ActivityFacilityCodeBinding
import inputtext.FacilityCodeInputTextFragment
import interfaces.FacilityCodeNavigationManager
import scanner.FacilityCodeScannerFragment

/** Activity that displays the flow for entering the facility code. */
internal class FacilityCodeActivity :
    BaseActivity(),
    FacilityCodeNavigationManager {

    private lateinit var binding: ActivityFacilityCodeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFacilityCodeBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // Only when the extra is set is a fragment placed here, and the scanner then gets no back
        // stack entry, so Back leaves the activity.
        if (intent.getBooleanExtra(OPEN_SCANNER, false)) {
            showScanner(addToBackStack = false)
        }
    }

    override fun showAppDownload() {
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, FacilityCodeFragment.newInstance())
            .addToBackStack("FacilityCodeFlowAppDownloadFragment")
            .commit()
    }

    override fun showScanner(addToBackStack: Boolean) {
        // Pop the top back stack entry, if any, before showing the new fragment.
        if (supportFragmentManager.backStackEntryCount > 0) {
            // The pop is queued ahead of the replace, so the scanner takes the top entry's place
            // instead of stacking on it: after showInputText and then showScanner(true), Back
            // skips the input screen.
            supportFragmentManager.popBackStack()
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, FacilityCodeScannerFragment.newInstance())
            .apply {
                if (addToBackStack) {
                    addToBackStack("FacilityCodeScannerFragment")
                }
            }
            .commit()
    }

    override fun showInputText() {
        // Pop the top back stack entry, if any, before showing the new fragment.
        if (supportFragmentManager.backStackEntryCount > 0) {
            // This works the same way as in showScanner, so moving between the scanner and the
            // input screen does not deepen the back stack.
            supportFragmentManager.popBackStack()
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment_container, FacilityCodeInputTextFragment.newInstance())
            .addToBackStack("FacilityCodeInputTextFragment")
            .commit()
    }

    override fun finishWithResult() {
        // The launcher's onActivityResult receives this under the request code given to start,
        // which is 999 by default.
        setResult(RESULT_OK)
        finish()
    }

    companion object {

        private const val OPEN_SCANNER = "openScanner"

        /**
         * Launches the facility code activity.
         *
         * @param activity the activity launching the Facility code activity.
         */
        fun start(activity: Activity, requestCode: Int = 999, openScanner: Boolean = false) {
            activity.startActivityForResult(
                Intent(activity, FacilityCodeActivity::class.java)
                    .putExtra(OPEN_SCANNER, openScanner),
                requestCode
            )
        }
    }
}
