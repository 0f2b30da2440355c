/*
 * Shows the member's barcode at the facility stored as selected, and lets them have the service
 * create one or save a code they type. The screen first loads the barcode without creating one.
 * The create button loads it again with creation on. The save button sends the typed code and, on
 * success, reloads the plain view. Every error goes to the message text, and a successful load
 * clears it.
 */
package app.facility

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import base.BaseActivity
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.BarcodeResponse
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import resource.ResultCallback

/** The membership barcode at the selected facility: shows it, creates one or sets the member's own. */
class BarcodeActivity : BaseActivity() {

    private val viewModel by viewModels<BarcodeViewModel>()
    /**
     * Read from storage on each use, so a change of the selected facility is picked up; with no
     * facility selected it is an empty string.
     */
    private val facilityId: String get() = FacilityStorage(this).getSelectedFacility()?.facilityId.orEmpty()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode)
        show(false)
        findViewById<Button>(R.id.barcode_create).setOnClickListener { show(true) }
        findViewById<Button>(R.id.barcode_save).setOnClickListener {
            val barcode = findViewById<EditText>(R.id.barcode_input).text.toString()
            // Each tap observes a new result tied to this activity's lifecycle.
            viewModel.fetchBarcode(this, facilityId, barcode).observe(this, object : ResultCallback<Unit>() {
                override fun onSuccess(data: Unit) = show(false)
                override fun onError(data: Unit?, message: String) = showMessage(message)
            })
        }
    }

    /** Loads the barcode; with [create], the service makes one when the member has none. */
    private fun show(create: Boolean) {
        viewModel.fetchBarcodeResponse(this, facilityId, create).observe(this, object : ResultCallback<BarcodeResponse>() {
            override fun onSuccess(data: BarcodeResponse) {
                findViewById<TextView>(R.id.barcode_value).text = data.barcode.orEmpty()
                // Clears any message an earlier failed call left.
                showMessage("")
            }
            override fun onError(data: BarcodeResponse?, message: String) = showMessage(message)
        })
    }

    private fun showMessage(message: String) {
        findViewById<TextView>(R.id.barcode_message).text = message
    }
}
