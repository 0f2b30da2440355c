/*
 * Shows the measures screen: it inflates the layout through view binding, sets up the toolbar in
 * the theme's primary color and puts a new MeasuresFragment into the content container.
 */
package com.solnotor.lorlalia.myprogress.features

import android.os.Bundle
import base.BaseActivity
import app.ui.binding.ActivityMeasuresBinding
import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R
import measures.ui.MeasuresFragment
import theme.ThemeColors

class MeasuresActivity : BaseActivity() {
    private lateinit var binding: ActivityMeasuresBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMeasuresBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar, true, true, true)

        binding.toolbar.setBackgroundColor(ThemeColors.getPrimaryColor(this))

        // Because replace removes any fragment already restored into R.id.content, a fresh
        // fragment is shown after every onCreate.
        val fragment = MeasuresFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .commit()
    }
}
