package com.solnotor.lorlalia.v2.features.thirdparties.lifestyle

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import app.connection.Connection
import app.connection.Typed
import base.BaseActivity
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.thirdparties.lifestyle.data.DefaultLifestylesApp
import resource.ResultCallback
import thirdparties.ThirdPartiesViewModel

/** The lifestyle trackers the user can choose from, the chosen one marked; a tap chooses one. */
class LifestyleTrackersActivity : BaseActivity() {

    private val viewModel by viewModels<ThirdPartiesViewModel>()
    private val lifestyles = DefaultLifestylesApp()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lifestyle_trackers)
        lifestyles.onCreate(this)
        load()
    }

    private fun load() {
        lifestyles.getLifestylesApps(this, viewModel.getToken(this)).observe(this, object : ResultCallback<List<Typed>>() {
            override fun onSuccess(data: List<Typed>) {
                val list = findViewById<LinearLayout>(R.id.lifestyle_list)
                list.removeAllViews()
                data.filterIsInstance<Connection>().forEach { item ->
                    val row = layoutInflater.inflate(R.layout.item_purchasable_product, list, false) as TextView
                    val name = item.timeout?.let { getString(it) }.orEmpty()
                    row.text = if (item.enabled) getString(R.string.lifestyle_chosen, name) else name
                    row.setOnClickListener { choose(item) }
                    list.addView(row)
                }
            }
        })
    }

    private fun choose(item: Connection) {
        lifestyles.select(this, item.mode).observe(this, object : ResultCallback<Boolean>() {
            override fun onSuccess(data: Boolean) = load()
        })
    }
}
