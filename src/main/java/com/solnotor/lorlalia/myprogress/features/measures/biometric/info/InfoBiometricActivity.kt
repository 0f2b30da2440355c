/*
 * Shows an explanatory screen for one biometric measure. createIntent packs an id and a display
 * name into the launching Intent, and onCreate reads them back to set the heading and the
 * description. The description's string resource name is built from the id, with hyphens turned
 * into underscores. hasDescription builds the same name, so callers can check whether a
 * description exists before opening the screen.
 */
package com.solnotor.lorlalia.myprogress.features.measures.biometric.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.solnotor.lorlalia.fninefitnesstraining.R
import base.BaseActivity
import app.ui.binding.ActivityInfoBiometricBinding
import ui.extensions.getStringOrDefault
import ui.extensions.hasStringResource
import theme.ThemeColors

class InfoBiometricActivity : BaseActivity() {

    private lateinit var binding: ActivityInfoBiometricBinding

    companion object {
        private const val EXTRA_BIOMETRIC_ID = "extra_biometric_id"
        private const val EXTRA_BIOMETRIC_NAME = "extra_biometric_name"

        fun createIntent(context: Context, biometricId: String, biometricName: String): Intent =
                Intent(context, InfoBiometricActivity::class.java)
                        .putExtra(EXTRA_BIOMETRIC_ID, biometricId)
                        .putExtra(EXTRA_BIOMETRIC_NAME, biometricName)

        /**
         * Uses the same name pattern as onCreate. For example, id "body-fat" checks
         * "bio_body_fat_desc", so change both places together.
         */
        fun hasDescription(context: Context, biometricId: String): Boolean =
                context.hasStringResource("bio_${biometricId.replace("-", "_")}_desc")

    }

    /**
     * Reads the Intent on each access rather than caching, and falls back to an empty string when
     * the extra is absent.
     */
    private val biometricId: String
        get() = intent.getStringExtra(EXTRA_BIOMETRIC_ID) ?: ""
    private val biometricName: String
        get() = intent.getStringExtra(EXTRA_BIOMETRIC_NAME) ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInfoBiometricBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar, true, true, true)
        binding.toolbar.setBackgroundColor(ThemeColors.toolbarColor(this))
        supportActionBar?.setTitle(getString(R.string.measures_discover_more))
        binding.textTitle.text = biometricName
        // The resource name must match the one hasDescription checks, or the check and the shown
        // text disagree.
        binding.textDescription.text = getStringOrDefault("bio_${biometricId.replace("-", "_")}_desc")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow arrives as android.R.id.home and is treated as a back press.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

}
