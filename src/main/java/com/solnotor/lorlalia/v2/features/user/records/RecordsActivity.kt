/*
 * Shows a tabbed screen whose view pager is fed by a VodRemoteService adapter built on the support
 * fragment manager, with the tab layout linked to that pager and tinted from the theme color.
 */
package com.solnotor.lorlalia.v2.features.user.records

import android.content.Context
import android.content.Intent
import android.os.Bundle
import md.RecordsBinding
import base.ActivityUtils
import xt.VodRemoteService
import theme.ThemeColors

class RecordsActivity : ActivityUtils() {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, RecordsActivity::class.java)
        }
    }

    private lateinit var binding: RecordsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = RecordsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(binding.toolbar, true, true, true)

        val adapter = VodRemoteService(this, supportFragmentManager)
        binding.viewPager.adapter = adapter

        val colors = ThemeColors.getThemeColor(this)
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // Unselected tabs get the theme color with its alpha set to 127 of 255, and the selected
        // tab gets the theme color unchanged.
        binding.tabLayout.setTabTextColors(androidx.core.graphics.ColorUtils.setAlphaComponent(colors, 127), colors)
    }
}
