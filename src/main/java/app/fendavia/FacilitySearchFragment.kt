/*
 * Lists facilities for the user to pick. It searches near the device's last known location when
 * there is one, and otherwise lists the chain whose id was typed. The view asks for fine location
 * permission when created. A search runs on the button and again whenever a permission answer
 * arrives. Results or an error are drawn as tappable rows, each opening that facility's page
 * through the view model. FacilitySearchActivity hosts the fragment over the whole window.
 */
package app.fendavia

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import app.facility.FacilityViewModel
import base.BaseActivity
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.core.model.FacilitySummary
import resource.ResultCallback

/** Finds a facility near the device's location, or a chain's facilities; a tap opens the facility's page. */
class FacilitySearchFragment : BaseFacilityFragment<FacilitySummary>() {

    private val viewModel by viewModels<FacilityViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_facility_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        applyBottomSpacing(view)
        view.findViewById<Button>(R.id.facility_search_button).setOnClickListener { search() }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request code is not checked when the answer arrives.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }
    }

    /**
     * Searches whether or not the permission was granted: without it the location lookup throws,
     * the catch below turns that into null, and the chain id decides.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) = search()

    private fun search() {
        // Does nothing once the view is gone, since a permission answer can arrive after that.
        val view = view ?: return
        val chainId = view.findViewById<EditText>(R.id.facility_search_chain).text.toString().trim()
        val message = view.findViewById<TextView>(R.id.facility_search_message)
        val location = try {
            val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Tries the GPS fix first and falls back to the network one; both can be null.
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        // With a location and chain "abc", it searches nearby facilities filtered to "abc". With
        // no location and "abc", it lists that chain. With neither, it shows a hint and sends no
        // request.
        val found = when {
            location != null -> viewModel.searchFacilities(requireContext(), location.latitude, location.longitude, filterChainId = chainId)
            chainId.isNotEmpty() -> viewModel.getFacilitiesByChain(requireContext(), chainId)
            else -> {
                message.setText(R.string.facility_search_no_location)
                return
            }
        }
        found.observe(viewLifecycleOwner, object : ResultCallback<List<FacilitySummary>>() {
            override fun onSuccess(data: List<FacilitySummary>) = show(data)
            // A failure clears the rows and shows the service's message.
            override fun onError(data: List<FacilitySummary>?, message: String) = show(emptyList(), message)
        })
    }

    private fun show(facilities: List<FacilitySummary>, error: String? = null) {
        val view = view ?: return
        val list = view.findViewById<LinearLayout>(R.id.facility_search_results)
        // Each search replaces the previous rows.
        list.removeAllViews()
        view.findViewById<TextView>(R.id.facility_search_message).text =
            if (facilities.isEmpty()) error?.ifEmpty { null } ?: getString(R.string.facility_search_none) else ""
        facilities.forEach { facility ->
            val row = layoutInflater.inflate(R.layout.item_purchasable_product, list, false) as TextView
            row.text = getString(R.string.facility_search_row, facility.name.orEmpty(), facility.address.orEmpty())
            row.setOnClickListener { viewModel.showFacilityInfo(requireActivity(), facility) }
            list.addView(row)
        }
    }
}

/** Hosts [FacilitySearchFragment]; opened from home. */
class FacilitySearchActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so a second one is not added.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, FacilitySearchFragment()).commitNow()
        }
    }
}
