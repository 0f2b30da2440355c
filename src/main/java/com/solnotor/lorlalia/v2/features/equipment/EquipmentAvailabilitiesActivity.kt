/*
 * Shows equipment availabilities in a pull-to-refresh list whose adapter joins an items section
 * and a footer section. On creation the list loads once without forcing. A swipe first fetches the
 * last-update time and shows it. Only when that succeeds does it re-fetch availabilities with
 * forcing on. Every end of this chain stops the refresh spinner and hides the update text, on
 * success or error. The view model must be assigned in onCreate before either path runs, since
 * both read the lateinit field.
 */
package com.solnotor.lorlalia.v2.features.equipment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.solnotor.lorlalia.fninefitnesstraining.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import databinding.EquipmentAvailabilitiesBinding
import recycler.AdapterFactory
import resource.ResultCallback
import base.ActivityUtils
import availability.EquipmentAvailability
import utils.ViewUtils
import viewmodel.EquipmentAvailabilitiesViewModel
import adapter.Section
import items.EquipmentItem

class EquipmentAvailabilitiesActivity : ActivityUtils() {

    /**
     * Cleared and refilled only when a fetch returns a non-empty list, so an empty result leaves
     * the previous entries on screen.
     */
    private val itemsSection = Section<EquipmentItem>()
    private val footerSection = Section<Any>()

    private lateinit var binding : EquipmentAvailabilitiesBinding
    private lateinit var viewModel: EquipmentAvailabilitiesViewModel

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, EquipmentAvailabilitiesActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = EquipmentAvailabilitiesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding.toolbar, true, true, true)
        supportActionBar?.setTitle(R.string.common_equipment)

        // Assigned and initialised here, before the refresh listener or the first load can call
        // into it.
        viewModel = ViewModelProvider(this).get(EquipmentAvailabilitiesViewModel::class.java)
        viewModel.initialize(this)

        val concatAdapter = AdapterFactory.create(itemsSection, footerSection)

        binding.availabilitiesRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.availabilitiesRecyclerView.adapter = concatAdapter

        // Tells RecyclerView that adapter changes never resize the view itself, so it can skip
        // re-measuring on each update.
        binding.availabilitiesRecyclerView.setHasFixedSize(true)

        // Each item animation runs for half a second; the safe call is needed because a
        // RecyclerView may have no item animator.
        binding.availabilitiesRecyclerView.itemAnimator?.apply {
            addDuration = 500L
            removeDuration = 500L
            changeDuration = 500L
            moveDuration = 500L
        }

        // A swipe goes through observeLastUpdate so the timestamp is fetched first; availabilities
        // are force-refreshed only after that succeeds.
        binding.swipeRefreshLayout.setOnRefreshListener {
            observeLastUpdate(true)
        }


        // The first load uses the default isForceRefresh of false.
        observeAvailabilities()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * isForceRefresh is not used here; it is passed on to observeAvailabilities once the timestamp
     * arrives.
     */
    private fun observeLastUpdate(isForceRefresh: Boolean) {
        viewModel.fetchLastUpdate().observe(this, object: ResultCallback<Date>() {

            override fun onSuccess(data: Date) {
                val simpleTimeFormat = SimpleDateFormat("HH:mm")
                val simpleDateFromat = DateFormat.getDateInstance(DateFormat.SHORT)

                val simpleDate = simpleDateFromat.format(data)
                val simpleTime = simpleTimeFormat.format(data)
                // Joins the short locale date, a comma and space, and the 24-hour time such as
                // 14:07 into one string for the message.
                val time = String.format("%s, %s", simpleDate, simpleTime)
                val message = String.format(getString(R.string.pull_down_last_update), time)

                ViewUtils.show(binding.txtUpdateInfo)
                binding.txtUpdateInfo.text = message

                observeAvailabilities(isForceRefresh)
            }

            // On failure the availabilities are never fetched, so the spinner that the swipe
            // started has to be stopped here.
            override fun onError(data: Date?, errorMessage: String) {
                super.onError(data, errorMessage)
                binding.swipeRefreshLayout.setRefreshing(false)
                ViewUtils.hide(binding.txtUpdateInfo)
            }
        })
    }

    private fun observeAvailabilities(isForceRefresh: Boolean = false) {
        viewModel.fetchAvailabilities(this, isForceRefresh).observe(this, object : ResultCallback<List<EquipmentAvailability>>() {
            override fun onLoading() {
                super.onLoading()
                binding.swipeRefreshLayout.setRefreshing(true)
            }

            override fun onError(data: List<EquipmentAvailability>?, errorMessage: String) {
                super.onError(data, errorMessage)
                binding.swipeRefreshLayout.setRefreshing(false)
                ViewUtils.hide(binding.txtUpdateInfo)
            }

            override fun onSuccess(data: List<EquipmentAvailability>) {
                // An empty list keeps the old items rather than clearing the list.
                if (data.isNotEmpty()) {
                    itemsSection.clear()
                    itemsSection.add(EquipmentItem.fromAvailabilities(data))
                }

                // Scrolls back to the top even when the list was not replaced.
                binding.availabilitiesRecyclerView.layoutManager?.scrollToPosition(0)

                binding.swipeRefreshLayout.setRefreshing(false)

                ViewUtils.hide(binding.txtUpdateInfo)
            }
        })
    }
}
