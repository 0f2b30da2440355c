/*
 * Shows the services of one facility as a list and opens a service's details when an item is
 * tapped. onCreate reads the facility id and an optional id filter from the launching intent and
 * closes with an error when the id is blank. It then prepares the toolbar, the ViewModel and the
 * RecyclerView before requesting services. The request's callback switches between the loading
 * view and the list and fills the shared adapter.
 */
package com.solnotor.lorlalia.services

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.ItemAdapter
import analytics.Analytics
import base.BaseActivity
import resource.ResultCallback
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.services.details.ServiceDetailsActivity
import app.service.binding.ToolbarRecyclerLoadingBinding
import decoration.SpacingDecoration
import app.service.items.ServiceItem
import app.api.observeResultOnce
import model.Service
import utils.get
import utils.hide
import utils.show
import services.ServiceViewModel

class ServiceListActivity : BaseActivity() {

    private lateinit var binding: ToolbarRecyclerLoadingBinding
    private lateinit var serviceViewModel: ServiceViewModel

    private lateinit var facilityId: String
    /**
     * Created with the activity so setupRecyclerView can attach it and the result callback can
     * fill it later.
     */
    private val adapter = ItemAdapter<ServiceItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ToolbarRecyclerLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        facilityId = intent.getStringExtra(EXTRA_FACILITY_ID)!!
        // A missing filter extra becomes an empty array.
        val serviceFiltered = intent.getStringArrayExtra(EXTRA_SERVICE_FILTERED) ?: arrayOf()

        // Returning here skips all later setup for a blank id.
        if (facilityId.isBlank()) {
            showErrorAndClose()
            return
        }

        setupToolbar(binding.toolbar, true, true, true)

        serviceViewModel = ViewModelProvider(this).get(ServiceViewModel::class.java)

        // The list is set up before loading so delivered results land in an already attached
        // adapter.
        setupRecyclerView()
        loadServices(serviceFiltered)
    }

    private fun loadServices(serviceFiltered: Array<String>) {
        serviceViewModel.getServices(this, facilityId, serviceFiltered, true).observeResultOnce(this,
            object : ResultCallback<List<Service>>() {
                override fun onLoading() {
                    binding.loadingView.show()
                    binding.recyclerView.hide()
                }

                // Without data, the error dialog is shown and the loading view stays visible.
                override fun onError(data: List<Service>?, message: String) {
                    // Fall back to any data delivered with the error
                    if (data != null) {
                        onSuccess(data)
                    } else {
                        showErrorDialog(true)
                    }
                }

                override fun onSuccess(data: List<Service>) {
                    // Items are added to the adapter before the list replaces the loading view.
                    adapter.addItems(ServiceItem.createList(data))
                    binding.loadingView.hide()
                    binding.recyclerView.show()
                }
            })
    }

    private fun setupRecyclerView() {
        binding.recyclerView.run {
            layoutManager = LinearLayoutManager(this@ServiceListActivity)
            setHasFixedSize(true)

            // A tap logs the service name to analytics, then opens the details screen for that
            // service's id.
            adapter = this@ServiceListActivity.adapter.withOnClickListener { _, _, item: ServiceItem, _ ->
                Analytics.getInstance().log("serviceBookFromDetail", mapOf("name" to item.data.name))
                startActivity(ServiceDetailsActivity.build(this@ServiceListActivity, item.data.id))
                true
            }

            // Four spacing decorations are stacked: 1dp and 8dp ones with the same flags, then
            // element_spacing with first-item and last-item variants.
            val verticalSpace = get(R.dimen.element_spacing_1dp)
            addItemDecoration(SpacingDecoration(verticalSpace, false, true))
            val wideSpace = get(R.dimen.element_spacing_8dp)
            addItemDecoration(SpacingDecoration(wideSpace, false, true))
            addItemDecoration(SpacingDecoration(get(R.dimen.element_spacing), true, false).withFirstItem(true))
            addItemDecoration(SpacingDecoration(get(R.dimen.element_spacing), false, true).withLastItem(true))
        }
    }

    companion object {
        private const val EXTRA_FACILITY_ID = "facilityId"
        private const val EXTRA_SERVICE_FILTERED = "ids"
    }
}
