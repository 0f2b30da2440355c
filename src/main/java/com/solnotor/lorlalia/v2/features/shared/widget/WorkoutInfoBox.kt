package com.solnotor.lorlalia.v2.features.shared.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/** The box over a workout: a header, its length, moves and number of exercises, and a footer. */
class WorkoutInfoBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    val headerView = TextView(context)
    val durationView = TextView(context)
    val movesView = TextView(context)
    val exercisesView = TextView(context)
    val footerView = TextView(context)

    init {
        orientation = VERTICAL
        listOf(headerView, durationView, movesView, exercisesView, footerView).forEach { addView(it) }
    }

    fun setTint(color: Int) = listOf(headerView, durationView, movesView, exercisesView, footerView).forEach { it.setTextColor(color) }

    fun setHeaderVisible(visible: Boolean) { headerView.visibility = if (visible) View.VISIBLE else View.GONE }

    fun setFooterVisible(visible: Boolean) { footerView.visibility = if (visible) View.VISIBLE else View.GONE }

    fun setTextDuration(text: String) { durationView.text = text }

    fun setTextMoves(text: String) { movesView.text = text }

    fun setTextExercisesNumber(text: String) { exercisesView.text = text }
}
