/*
 * Shows available times as buttons in a three-column grid under morning, afternoon and evening
 * headings, and reports a tapped time to a listener. setData sorts the dates into the three
 * periods on the disk-IO executor, then hands the lists to the main thread, where layoutSlots
 * places them row by row. The period lists and read indices are shared state: layoutSlots resets
 * them and the add*Slot methods advance them. Cells are appended after existing children, so
 * clearSlots is how the grid starts over.
 */
package com.solnotor.lorlalia.services.shared

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.annotation.StringRes
import androidx.gridlayout.widget.GridLayout

import colors.ColorUtils

import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.core.utils.style.LorlaLiaStyle
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView
import com.solnotor.lorlalia.sdk.android.core.widget.RoundButton

import styling.TextStyler

import units.DpUtils

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import common.AppExecutors

import utils.DateUtils2
import utils.ViewUtils

class CalendarAvailabilityGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0,
) :
    GridLayout(context, attrs, defStyle) {

    private val mainColor = ViewUtils.getColor(this, R.color.main_colour)
    private val mainColorTranslucent = ColorUtils.withAlpha(mainColor, "50")
    private val strokeWidth = DpUtils.dpToPx(2)
    private val cornerRadius = ViewUtils.getDimensionPixelSize(this, R.dimen.icon_corner_4dp)
    private val elementSpacing = ViewUtils.getDimensionPixelSize(this, R.dimen.element_spacing)
    private val elementSpacing8dp = ViewUtils.getDimensionPixelSize(this, R.dimen.element_spacing_8dp)
    private val buttonHeight = ViewUtils.getDimensionPixelSize(this, R.dimen.button_height_38dp)
    /**
     * Follows the device's 12- or 24-hour setting and labels each button.
     */
    private val timeFormat = DateFormat.getTimeFormat(context)

    /**
     * Next position to read in each period's list. It also advances when an empty filler cell is
     * placed, so it counts the cells placed in that column. The loop in layoutSlots stops once all
     * three reach their list sizes.
     */
    private var morningIndex = 0
    private var afternoonIndex = 0
    private var eveningIndex = 0

    private var morningDates: List<Date> = ArrayList()
    private var afternoonDates: List<Date> = ArrayList()
    private var eveningDates: List<Date> = ArrayList()

    private var listener: OnCalendarAvailabilityListener? = null

    companion object {
        /**
         * Morning cells go where the cell index is a multiple of this value (3), which is the
         * first column of each three-wide row.
         */
        private const val ROW_COUNT_MORNING_END = 0b00000011
    }

    init {
        alignmentMode = ALIGN_BOUNDS
        columnCount = 3
        useDefaultMargins = false
        // The headings form row zero, and every later cell copies the first heading's layout
        // params, so they must exist before any slot is added.
        addSectionLabels()
    }

    private fun addSectionLabel(@StringRes stringResId: Int) {
        val label = LorlaLiaTextView(context).apply {
            setTextColor(mainColorTranslucent)
            gravity = Gravity.CENTER
            setText(stringResId)
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ViewUtils.getDimensionPixelSize(this, R.dimen.text_size_13sp).toFloat()
            )
            isAllCaps = true
            setPaddingRelative(0, 0, 0, elementSpacing)
        }.also { TextStyler.applyStyle(it, LorlaLiaStyle.StyleValue.SmallBold) }
        addView(
            label,
            LayoutParams(
                spec(UNDEFINED, 1, FILL, 1f),
                spec(UNDEFINED, 1, FILL, 1f),
            ).apply {
                // Zero width with the weight-1 FILL column spec makes the three columns share the
                // width equally.
                width = 0
                height = LayoutParams.MATCH_PARENT
            }
        )
    }

    private fun addSectionLabels() {
        addSectionLabel(R.string.service_timeselect_morning)
        addSectionLabel(R.string.service_timeselect_afternoon)
        addSectionLabel(R.string.service_timeselect_evening)
    }

    /**
     * Runs on the disk-IO executor from setData. It builds new lists and leaves the shared fields
     * alone, because those are written on the main thread in layoutSlots.
     */
    private fun categorizeDates(list: List<Date>) {
        val morning = ArrayList<Date>()
        val afternoon = ArrayList<Date>()
        val evening = ArrayList<Date>()
        list
            .forEach { date ->
                val hour = DateUtils2.getField(date, Calendar.HOUR_OF_DAY)
                // Hours 0 to 12 fall through to morning, so 12:30 is morning, 19:45 is afternoon
                // and 20:00 is evening.
                when (hour) {
                    in 13..19 -> {
                        afternoon.add(date)
                    }

                    in 20..23 -> {
                        evening.add(date)
                    }

                    else -> {
                        morning.add(date)
                    }
                }
            }

        // View changes must happen on the main thread, so layout is posted there.
        AppExecutors.mainThread().execute {
            dispatchCategorizedDates(
                list,
                morning,
                afternoon,
                evening,
            )
        }
    }

    private fun dispatchCategorizedDates(
        list: List<Date>,
        morning: List<Date>,
        afternoon: List<Date>,
        evening: List<Date>,
    ) {
        layoutSlots(
            dateCount = list.size,
            morning = morning,
            afternoon = afternoon,
            evening = evening,
        )
    }

    private fun layoutSlots(
        dateCount: Int,
        morning: List<Date>,
        afternoon: List<Date>,
        evening: List<Date>,
    ) {
        // Replacing the lists and zeroing the indices makes each layout start from the first date
        // of each period.
        morningDates = morning
        afternoonDates = afternoon
        eveningDates = evening

        morningIndex = 0
        afternoonIndex = 0
        eveningIndex = 0

        var counter = 0
        // counter counts cells in the current row, and direction flips when counter wraps from 3.
        // So direction is false for i = 0 to 2, true for 3 to 5 and false again for 6 to 8. In the
        // first row, i = 1 is odd and picks afternoon, and i = 2 is even and picks evening. In the
        // second row, i = 4 is even and with direction true picks afternoon, and i = 5 picks
        // evening.
        var direction = false
        var i = 0
        // Fills rows of three cells until every list is used up: the first column takes morning
        // slots, and the direction flag flips each row so that, with the alternating index parity,
        // afternoon stays in the second column and evening in the third.
        do {
            if (counter == 3) {
                direction = direction.not()
                counter = 0
            }
            counter++

            if (i == 0 || i % ROW_COUNT_MORNING_END == 0) {
                addMorningSlot()
            } else if (i % 2 == 0) {
                if (direction) {
                    addAfternoonSlot()
                } else {
                    addEveningSlot()
                }
            } else {
                Log.d("GridView", "else")
                if (direction) {
                    addEveningSlot()
                } else {
                    addAfternoonSlot()
                }
            }
            // The end test runs after each cell, so the last row may be short. With one morning
            // date, two afternoon dates and no evening dates, the cells are: morning button,
            // afternoon button, empty, empty, afternoon button, then stop. An empty input still
            // adds one empty morning cell, because the body runs once before the test.
            i++
        } while (!(eveningIndex >= eveningDates.size &&
                afternoonIndex >= afternoonDates.size &&
                morningIndex >= morningDates.size)
        )
    }

    /**
     * Places the next morning date as a button, or an empty cell to keep the columns aligned once
     * the list is used up.
     */
    private fun addMorningSlot() {
        if (morningIndex < morningDates.size) {
            addDateButton(morningDates[morningIndex])
        } else {
            addEmptyCell()
        }
        morningIndex++
    }

    /**
     * Same as addMorningSlot, but for the afternoon list and index.
     */
    private fun addAfternoonSlot() {
        if (afternoonIndex < afternoonDates.size) {
            addDateButton(afternoonDates[afternoonIndex])
        } else {
            addEmptyCell()
        }
        afternoonIndex++
    }

    /**
     * Same as addMorningSlot, but for the evening list and index.
     */
    private fun addEveningSlot() {
        if (eveningIndex < eveningDates.size) {
            addDateButton(eveningDates[eveningIndex])
        } else {
            addEmptyCell()
        }
        eveningIndex++
    }

    private fun addDateButton(date: Date) {
        val roundButton = buildRoundButton(date)
        roundButton.setOnClickListener {
            notifyDateSelected(date)
        }
        TextStyler.applyStyle(roundButton, LorlaLiaStyle.StyleValue.TinyBold)
        addCell(roundButton)
        // This is set after addCell, so buttons end up 40dp tall instead of the buttonHeight that
        // addCell gives; empty cells keep buttonHeight.
        roundButton.layoutParams = roundButton.layoutParams.apply {
            height = DpUtils.dpToPx(40)
        }
    }

    private fun addEmptyCell() {
        val view = View(context)
        addCell(view)
    }

    private fun addCell(view: View) {
        // Copies the first child's params to inherit its flexible row and column specs; after init
        // or clearSlots that child is the morning heading. This needs that child to exist.
        val layoutParams = LayoutParams((getChildAt(0).layoutParams as LayoutParams)).apply {
            height = buttonHeight
            leftMargin = elementSpacing8dp
            rightMargin = elementSpacing8dp
            topMargin = elementSpacing8dp
            marginStart = elementSpacing8dp
            marginEnd = elementSpacing8dp
        }
        addView(view, layoutParams)
    }

    @Suppress("unused")
    fun clearSlots() {
        // Removing everything also removes the headings, so they are added back to keep child 0 a
        // heading for addCell.
        removeAllViews()
        addSectionLabels()
    }

    fun setOnCalendarAvailabilityListener(listener: OnCalendarAvailabilityListener?) {
        this.listener = listener
    }

    private fun buildRoundButton(date: Date): RoundButton {
        return RoundButton(context).apply {
            // Buttons are outlined in the main colour and fill with it when pressed, with white
            // text while pressed.
            setCustomizations(
                RoundButton.builder()
                    .text(timeFormat.format(date))
                    .backgroundColor(0)
                    .pressedBackgroundColor(mainColor)
                    .strokeColor(mainColor)
                    .pressedStrokeColor(mainColor)
                    .strokeWidth(strokeWidth)
                    .cornerRadius(cornerRadius)
                    .pressedTextColor(Color.WHITE)
                    .textColor(mainColor))
        }
    }

    fun setData(
        dates: List<Date>,
    ) {
        // Returns at once and the grid updates later on the main thread. Each call appends new
        // rows after the existing cells.
        AppExecutors.diskIO().execute {
            categorizeDates(
                dates,
            )
        }
    }

    interface OnCalendarAvailabilityListener {
        fun onDateSelected(date: Date)
    }

    private fun notifyDateSelected(date: Date) {
        // With no listener set, taps are ignored.
        listener?.onDateSelected(date)
    }
}
