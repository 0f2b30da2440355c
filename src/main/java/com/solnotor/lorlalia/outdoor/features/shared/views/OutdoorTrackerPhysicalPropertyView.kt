/*
 * Shows one tracked quantity as a column of icon, unit label and value. setProperty formats the
 * value and its unit for a measurement system. setStatusColor stores a color set per tracker
 * status, and setStatus applies the stored set for a given status. The icon can come from the
 * view's first styleable attribute in XML or from setIcon.
 */
package com.solnotor.lorlalia.outdoor.features.shared.views

import aj.NumberUtils
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import styling.TextStyler
import com.solnotor.lorlalia.fninefitnesstraining.outdoor.R
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyValue
import com.solnotor.lorlalia.sdk.android.core.utils.style.LorlaLiaStyle
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView
import com.solnotor.sdk.gps.tracker.data.local.model.GpsActivityStatus
import vj.dp
import java.util.Locale

class OutdoorTrackerPhysicalPropertyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    private val icon: ImageView
    private val unitView: TextView
    private val valueView: TextView
    /**
     * Each array holds unit, value and icon colors in that order, read as indexes 0 to 2. An array
     * shorter than three throws when its status is applied.
     */
    private val statusColors: MutableMap<GpsActivityStatus, Array<Int>> = mutableMapOf()

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val iconSize = resources.getDimensionPixelSize(R.dimen.outdoor_physical_property_view)
        val layoutParams = LayoutParams(iconSize, iconSize)
        icon = ImageView(context)
        addView(icon, layoutParams)
        unitView = LorlaLiaTextView(context)
        TextStyler.applyFont(unitView, LorlaLiaStyle.StyleValue.StandardBold)
        addView(
            unitView,
            LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        valueView = LorlaLiaTextView(context)
        TextStyler.applyFont(valueView, LorlaLiaStyle.StyleValue.Extra)
        addView(
            valueView,
            LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dp(8)
            }
        )

        // Index 0 is read as the icon resource, and 0 means none was given. The typed array is
        // recycled once it has been read.
        context.obtainStyledAttributes(attrs, R.styleable.OutdoorTrackerPhysicalPropertyView).apply {
            getResourceId(0, 0).let {
                if (it != 0) {
                    setIcon(it)
                }
            }
            recycle()
        }
    }

    /**
     * Without color, any earlier tint stays. setStatus later replaces the tint with the status's
     * icon color.
     */
    fun setIcon(@DrawableRes icon: Int, @ColorInt color: Int? = null) {
        this.icon.setImageResource(icon)
        color?.let { this.icon.setColorFilter(it) }
    }

    fun setProperty(property: PhysicalPropertyValue, systemType: MeasurementSystemTypes) {
        // Both labels are uppercased using the default locale.
        valueView.text = NumberUtils.formatPhysicalPropertyValue(context, property, systemType).uppercase(Locale.getDefault())
        unitView.text = NumberUtils.formatPhysicalPropertyUm(context, property, systemType).uppercase(Locale.getDefault())
    }

    private fun applyStatusColors(
        @ColorInt unitColor: Int,
        @ColorInt valueColor: Int,
        @ColorInt iconColor: Int
    ) {
        icon.setColorFilter(iconColor)
        unitView.setTextColor(unitColor)
        valueView.setTextColor(valueColor)
    }

    /**
     * A status with no stored colors leaves the current colors unchanged.
     */
    fun setStatus(gpsActivityStatus: GpsActivityStatus) {
        statusColors[gpsActivityStatus]?.let {
            applyStatusColors(it[0], it[1], it[2])
        }
    }

    /**
     * Merges into the stored map and replaces entries for statuses already present. Nothing is
     * repainted until setStatus is called.
     */
    fun setStatusColor(map: Map<GpsActivityStatus, Array<Int>>) {
        statusColors.putAll(map)
    }
}
