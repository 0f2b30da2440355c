/*
 * Opens a list of videos for a category or an aggregator, passing everything through Intent
 * extras. The companion builders fill "type", "id" and "name", and the aggregator variants add a
 * "sort" code and an optional filter as JSON. onCreate reads these extras back, sets the title,
 * and places one of two fragments in the container according to "type".
 */
package com.solnotor.lorlalia.vod.features.vod

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import base.BaseVideoActivity
import com.google.gson.Gson
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import com.solnotor.lorlalia.vod.data.local.model.Aggregator
import filter.FilterApplied
import utils.ActivityUtils
import app.events.model.Category as VodCategory
import vod.category.VodsCategoryFragment
import vod.category.VodsFragment

class VodsActivity : BaseVideoActivity() {

    companion object {

        /**
         * Sort code: 1 when tags contain "search_views", else 2 for "search_recent", else 0; with
         * both tags, 1 wins.
         */
        fun createAggregatorIntent(context: Context, aggregator: Aggregator): Intent =
            createIntent(context, aggregator.contentType, aggregator.id, aggregator.label)
                .putExtra("sort", if (aggregator.tags.contains("search_views")) 1 else if (aggregator.tags.contains("search_recent")) 2 else 0)

        /**
         * Overrides the aggregator's label with title, which may be null, and stores the filter as
         * a JSON string that is later passed unparsed to VodsFragment.
         */
        fun createFilteredIntent(context: Context, aggregator: Aggregator, filter: FilterApplied, title: String?): Intent =
            createAggregatorIntent(context, aggregator)
                .putExtra("name", title)
                .putExtra("filter", Gson().toJson(filter))

        fun createIntent(context: Context, type: String, id: String, name: String): Intent =
            Intent(context, VodsActivity::class.java)
                .putExtra("type", type)
                .putExtra("id", id)
                .putExtra("name", name)

        fun createCategoryIntent(context: Context, category: VodCategory) =
            createIntent(context, "Category", category.id, category.name)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vods)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar, true)
        // Missing extras become empty strings, so absent and blank values both reach the validity
        // check below.
        val type = intent.getStringExtra("type") ?: ""
        val id = intent.getStringExtra("id") ?: ""
        // The title is applied before validation, so it shows even when the parameters are
        // rejected.
        supportActionBar?.title = intent.getStringExtra("name") ?: ""
        if (type.isBlank() || id.isBlank()) {
            handleInvalidParameters() // invalid or empty parameters
            // Returning here keeps a fragment from being created with an empty id.
            return
        }
        // Only "Category" and "Vod" add a fragment; any other type leaves the container empty, and
        // "sort" and "filter" are read only for "Vod".
        if (type == "Category") {
            ActivityUtils.showFragment(this, VodsCategoryFragment.newInstance(id), R.id.container, false)
        } else if (type == "Vod") {
            ActivityUtils.showFragment(this,
                VodsFragment.newInstance(intent.getIntExtra("sort", 0), intent.getStringExtra("filter")),
                R.id.container, false)
        }
    }
}
