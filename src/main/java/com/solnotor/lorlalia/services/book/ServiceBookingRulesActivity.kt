/*
 * Displays booking rules in a list built from two minute values passed in the launching intent.
 * createIntent stores the cancellation and scheduling minutes. onCreate reads them back with 0 as
 * the default and hands both to BookingRulesAdapter, and the toolbar's home button closes the
 * screen.
 */
package com.solnotor.lorlalia.services.book

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import app.booking.rules.BookingRulesAdapter
import app.service.binding.ServiceBookingRulesBinding
import base.BaseActivity
import theme.ThemeColors

class ServiceBookingRulesActivity : BaseActivity() {

    private lateinit var binding: ServiceBookingRulesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ServiceBookingRulesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbarWithColor(binding.toolbar, ThemeColors.getThemeColor(this), true, true, true)
        // A missing extra, or a null passed to createIntent, reaches the adapter as 0.
        binding.recyclerRules.adapter = BookingRulesAdapter(intent?.getIntExtra(EXTRA_MINUTES_CANCELLATION, 0) ?: 0, intent?.getIntExtra(EXTRA_MINUTES_SCHEDULING, 0) ?: 0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button ends the activity and consumes the event; other items go to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val EXTRA_MINUTES_CANCELLATION = "minutes_cancellation"
        private const val EXTRA_MINUTES_SCHEDULING = "minutes_scheduling"

        fun createIntent(context: Context, cancellationMinutes: Int?, schedulingMinutes: Int?): Intent =
            Intent(context, ServiceBookingRulesActivity::class.java)
                .putExtra(EXTRA_MINUTES_CANCELLATION, cancellationMinutes)
                .putExtra(EXTRA_MINUTES_SCHEDULING, schedulingMinutes)
    }
}
