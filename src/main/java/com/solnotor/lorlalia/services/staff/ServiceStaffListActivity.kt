/*
 * Lists the staff of one facility service in a two-column grid and opens the detail screen for the
 * tapped entry. onCreate inflates the layout, reads the two ids from the extras and leaves through
 * badAction if either is blank. It then sets up the grid with the shared adapter and its spacing
 * before calling loadServices. loadServices observes the staff list through a ResultCallback that
 * switches between the loading view and the grid and fills the adapter with StaffItems.
 */
package com.solnotor.lorlalia.services.staff

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.solnotor.lorlalia.fninefitnesstraining.R
import decoration.GridSpacingDecoration
import base.BaseActivity
import services.ServiceViewModel
import resource.ResultCallback
import app.service.binding.ToolbarRecyclerLoadingBinding
import model.Staff
import utils.getDimensionPixelSize
import utils.hide
import utils.show
import app.service.items.StaffItem
import adapters.ItemAdapter

class ServiceStaffListActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context, facilityId: String, serviceId: String): Intent {
            return Intent(context, ServiceStaffListActivity::class.java)
                .putExtra("facilityId", facilityId)
                .putExtra("serviceId", serviceId)
        }
    }

    private lateinit var facilityId: String
    private lateinit var serviceId: String
    private lateinit var viewModel: ServiceViewModel
    /**
     * Created with the activity; onCreate attaches its click listener before handing it to the
     * recycler.
     */
    private val adapter = ItemAdapter<StaffItem>()

    private lateinit var binding: ToolbarRecyclerLoadingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ToolbarRecyclerLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar, true, true, true)
        // A missing extra makes !! throw, and the blank check only catches empty or whitespace
        // values; unlike the detail screen, the layout is already inflated here.
        facilityId = intent.getStringExtra("facilityId")!!
        serviceId = intent.getStringExtra("serviceId")!!
        if (facilityId.isBlank() || serviceId.isBlank()) {
            badAction(true)
            return
        }
        viewModel =
            ViewModelProvider(this).get(ServiceViewModel::class.java)
        with(binding.recyclerView) {
            layoutManager = GridLayoutManager(this@ServiceStaffListActivity, 2)
            // Inside with(), adapter refers to the RecyclerView's property, so the activity's
            // field must be qualified.
            this@ServiceStaffListActivity.adapter.setOnClickListener { v, _, item, position ->
                onItemClick(v, item, position)
            }
            adapter = this@ServiceStaffListActivity.adapter
            setHasFixedSize(true)
            val verticalSpacing: Int = getDimensionPixelSize(R.dimen.element_spacing_8dp)
            // The grid gets 8dp vertical spacing and 20dp at the start and end.
            val initialHorizontalSpacing: Int = getDimensionPixelSize(R.dimen.element_spacing_20dp)
            val endHorizontalSpacing: Int = getDimensionPixelSize(R.dimen.element_spacing_20dp)
            addItemDecoration(
                GridSpacingDecoration(
                    verticalSpacing, true, initialHorizontalSpacing, endHorizontalSpacing
                )
            )
        }
        loadServices()
    }

    private fun loadServices() {
        viewModel.getServiceStaffList(this, facilityId, serviceId, true)
            .observeResult(this, object : ResultCallback<List<Staff>>() {
                override fun onLoading() {
                    binding.loadingView.show()
                    binding.recyclerView.hide()
                }

                // An error that still carries data is shown like a success; with no data at all
                // the activity leaves through badAction.
                override fun onError(data: List<Staff>?, message: String) {
                    if (data != null) {
                        onSuccess(data)
                    } else {
                        badAction(true)
                    }
                }

                // Replaces the whole adapter list, then swaps the loading view for the grid.
                override fun onSuccess(data: List<Staff>) {
                    adapter.setNewList(
                        StaffItem.createList(data)
                    )
                    binding.loadingView.hide()
                    binding.recyclerView.show()
                }
            })
    }

    private fun onItemClick(
        view: View?,
        item: StaffItem,
        position: Int
    ): Boolean {
        // The item's id becomes staffId, so the detail screen reads its ids from the extras
        // branch.
        startActivity(
            ServiceStaffDetailActivity.createIntent(
                this,
                facilityId,
                serviceId,
                item.data.id
            )
        )
        return true
    }

}
