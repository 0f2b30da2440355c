/*
 * Leads the user through the permissions outdoor tracking needs: location first, then, from
 * Android Q, a second request under code 100, then the battery-optimization exemption. onCreate
 * hides rows for steps already done, and the enable button starts the chain through onGrantClick,
 * which asks for one missing step at a time. Answers come back through onRequestPermissionsResult
 * or onActivityResult and move on to continueIfReady, which ends in finishWithSuccess. A denied
 * location request instead shows a dialog that closes the screen with RESULT_CANCELED.
 */
package com.solnotor.lorlalia.outdoor.features

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.core.widget.RoundButton
import outdoor.binding.ActivityOutdoorPermissionsBinding
import base.BaseActivity
import config.Constants
import utils.PermissionUtils
import vj.gone
import vw.BatteryOptimizationHelper
import theme.ThemeColors

class OutdoorPermissionsActivity : BaseActivity() {
    companion object {
        fun newIntent(context: Context): Intent =
            Intent(context, OutdoorPermissionsActivity::class.java)

        /**
         * Location answers are routed by LOCATION_REQUEST_CODE. The battery-optimization request
         * is marked by SETTINGS_REQUEST_CODE, and its return through onActivityResult finishes the
         * screen.
         */
        private const val LOCATION_REQUEST_CODE = 99
        private const val SETTINGS_REQUEST_CODE = 103

        /**
         * Fine location is always at index 0, because both the location branch and the fallback
         * branch of onRequestPermissionsResult look only at the first entry.
         */
        private val locationPermissions = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
    }

    private lateinit var binding: ActivityOutdoorPermissionsBinding

    /**
     * Sent under code 100, which onRequestPermissionsResult matches in its second branch. That
     * branch moves on to continueIfReady whether or not the answer is a grant.
     */
    private fun requestBackgroundLocation(){
        ActivityCompat.requestPermissions(
            this,
            arrayOf(),
            100
        )
    }

    /**
     * Asks the helper only when the app is not yet exempt, and returns false when it already is,
     * so that onGrantClick can finish at once. A true answer keeps the screen open until
     * onActivityResult sees SETTINGS_REQUEST_CODE.
     */
    private fun requestIgnoreBatteryOptimization(): Boolean {
        return BatteryOptimizationHelper.run {
            if (!isIgnoringBatteryOptimizations(this@OutdoorPermissionsActivity)) {
                requestIgnoreBatteryOptimizations(this@OutdoorPermissionsActivity,
                requestCode = SETTINGS_REQUEST_CODE)
            } else {
                false
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The resultCode is not checked, so any return from this request finishes with RESULT_OK.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            finishWithSuccess()
        }
    }

    private fun requestLocationPermissions() {
        ActivityCompat.requestPermissions(
            this,
            locationPermissions,
            LOCATION_REQUEST_CODE
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOutdoorPermissionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Rows for steps already satisfied are hidden, so only outstanding steps stay visible. The
        // storage row is hidden in every case.
        if (PermissionUtils.hasPermissions(this, locationPermissions)) {
            binding.localizationPermission.gone()
        }

        if (BatteryOptimizationHelper.isIgnoringBatteryOptimizations(this)) {
            binding.batteryOptimizations.gone()
        }

        binding.storagePermission.gone()

        with(binding.buttonEnable) {
            setOnClickListener(::onGrantClick)
            // Pressed and normal states get the same colors, so pressing the button shows no color
            // change.
            if (!Constants.USE_DEFAULT_COLORS) {
                val colorBg = ThemeColors.getPrimaryColor(this@OutdoorPermissionsActivity)
                val colorText = ThemeColors.getPrimaryTextColor(this@OutdoorPermissionsActivity)
                setCustomizations(
                    RoundButton.newCustomizations()
                        .backgroundColor(colorBg)
                        .pressedBackgroundColor(colorBg)
                        .borderColor(colorBg)
                        .pressedBorderColor(colorBg)
                        .textColor(colorText)
                        .pressedTextColor(colorText)
                )
            }
        }

        binding.imageToolbarBack.setOnClickListener(::onCloseClick)
    }

    /**
     * Returning true means a request was sent and the caller must stop here, because the answer
     * arrives later in onRequestPermissionsResult.
     */
    private fun ensureLocationPermissions(): Boolean {
        val permissionsToGrant = PermissionUtils.getMissingPermissions(this, locationPermissions)
        if (permissionsToGrant.isNotEmpty()) {
            requestLocationPermissions()
            return true
        }
        return false
    }

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        finish()
    }

    /**
     * Stops at the first step that is still pending. The screen finishes at once only when neither
     * location nor battery optimization had to be asked.
     */
    private fun onGrantClick(@Suppress("UNUSED_PARAMETER") view: View) {
        if (!ensureLocationPermissions()) {
            if (!requestIgnoreBatteryOptimization()) {
                finishWithSuccess()
            }
        }
    }

    /**
     * The OK button finishes with the result set just before, which is RESULT_CANCELED on the
     * location path.
     */
    private fun showPermissionDeniedDialog() {
        MaterialDialog(this).apply {
            lifecycleOwner(this@OutdoorPermissionsActivity)
            message(R.string.outdoor_gps_permission_not_granted)
            positiveButton(R.string.common_ok) { finish() }
        }.show()
    }

    private fun finishWithSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            LOCATION_REQUEST_CODE -> {
                // Only fine location decides. For example, from Q, fine granted with coarse denied
                // still takes the grant path.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setResult(Activity.RESULT_OK)

                    // Below Q the chain goes straight to battery optimization. From Q a request
                    // under code 100 comes first, and its answer re-enters this method.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        continueIfReady()
                    } else {
                        requestBackgroundLocation()
                    }
                } else {
                    setResult(Activity.RESULT_CANCELED)
                    showPermissionDeniedDialog()
                }
            }
            100 -> {
                // A grant and a refusal both continue. The result set on either side is replaced
                // by RESULT_OK once finishWithSuccess runs.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setResult(Activity.RESULT_OK)
                    continueIfReady()
                } else {
                    setResult(Activity.RESULT_CANCELED)
                    continueIfReady()
                }
            }
            else -> {
                // Any other request code ignores grantResults and checks fine location directly.
                if (!PermissionUtils.hasPermission(this, locationPermissions[0])) {
                    showPermissionDeniedDialog()
                } else {
                    continueIfReady()
                }
            }
        }
    }

    /**
     * The screen finishes now if the app is already exempt or the helper answers false. A true
     * answer waits for onActivityResult.
     */
    private fun continueIfReady() {
        if (!BatteryOptimizationHelper.isIgnoringBatteryOptimizations(this)) {
            if (!BatteryOptimizationHelper.requestIgnoreBatteryOptimizations(
                    this,
                    requestCode = SETTINGS_REQUEST_CODE
                )
            ) {
                finishWithSuccess()
            }
        } else {
            finishWithSuccess()
        }
    }
}
