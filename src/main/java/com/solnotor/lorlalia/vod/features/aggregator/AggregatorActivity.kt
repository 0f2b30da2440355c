/*
 * Screen that shows one aggregator's content. createIntent packs the label, content type and id
 * into extras. onCreate reads them back, sets the toolbar title from the label and adds a fragment
 * chosen by the type.
 */
package com.solnotor.lorlalia.vod.features.aggregator

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.lorlalia.vod.data.local.model.Aggregator
import app.aggregator.CategoryAggregatorFragment
import app.aggregator.VodAggregatorFragment
import base.BaseVideoActivity
import utils.FragmentUtils

class AggregatorActivity : BaseVideoActivity() {

    companion object {
        fun createIntent(context: Context, aggregator: Aggregator): Intent {
            return Intent(context, AggregatorActivity::class.java)
                .putExtra("name", aggregator.label)
                .putExtra("type", aggregator.contentType)
                .putExtra("id", aggregator.id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aggregator)
        setupToolbar(findViewById<Toolbar>(R.id.toolbar), true)

        val type = intent.getStringExtra("type") ?: ""
        val id = intent.getStringExtra("id") ?: ""
        supportActionBar?.let {
            it.title = intent.getStringExtra("name") ?: ""
        }

        // Without a type or id there is nothing to load, so the screen closes at once.
        if (type.isBlank() || id.isBlank()) {
            closeScreen()
        } else if (savedInstanceState == null) {
            // Types are matched by enum constant name. Only Category and Vod get a fragment; any
            // other type leaves the container empty while the screen stays open.
            when (type) {
                Aggregator.ContentType.Category.toString() -> {
                    FragmentUtils.addFragment(this, CategoryAggregatorFragment.newInstance(id), R.id.container, false)
                }
                Aggregator.ContentType.Vod.toString() -> {
                    FragmentUtils.addFragment(this, VodAggregatorFragment.newInstance(id), R.id.container, false)
                }
            }
        }
    }
}
