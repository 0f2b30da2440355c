/*
 * Shows a date picker made of wheel sections for day, month and year. The wheels follow an
 * explicit pattern if one is given, else the device's date format order, else day-month-year, with
 * separator sections between them. buildSections runs while the superclass is being constructed
 * and writes section positions into companion fields, which each instance then copies. Every wheel
 * change goes through onValueChanged, which updates the current calendar, clamps it to the month
 * length and the optional min/max bounds, and narrows the day and month wheel ranges to match. It
 * then notifies the listener and, when the title is the default long date, refreshes the title.
 */
package app.datepicker

import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.util.SparseArray
import com.solnotor.lorlalia.sdk.android.ui.core.bottompicker.PickerSection
import java.util.Calendar
import kotlin.math.max
import kotlin.math.min

class DatePickerDialog(
    context: Context,
    dateListener: DateListener? = null,
    selected: Calendar = Calendar.getInstance(),
    min: Calendar? = null,
    max: Calendar? = null,
    title: String = formatLongDate(context, selected),
    datePattern: String? = null,
    dateSeparator: String = datePattern?.firstOrNull { it in ' '..'/' }?.toString() ?: "/",
    cancelable: Boolean = true,
    autoDismiss: Boolean = true
) : PickerDialog(context,
    buildSections(context, selected, min, max, dateSeparator, datePattern),
    null, title, cancelable, autoDismiss
), PickerCallbacks {

    private var dateListener: DateListener? = null
    private val selected: Calendar
    // Date the wheels currently show. It starts as selected, clamped into the bounds, and is the
    // only calendar changed as the wheels move; selected itself is never modified here.
    private val current: Calendar
    private val minDate: Calendar?
    private val maxDate: Calendar?
    private var titleIsDate: Boolean
    // Snapshot of the companion positions as they stood when this dialog's sections were built; a
    // negative value means the pattern had no such field and that wheel is absent.
    private val dayIndex: Int = DatePickerDialog.dayIndex
    private val monthIndex: Int = DatePickerDialog.monthIndex
    private val yearIndex: Int = DatePickerDialog.yearIndex

    init {
        this.dateListener = dateListener
        this.selected = selected
        this.minDate = min
        this.maxDate = max
        // The title follows the date only when the caller kept the default title and gave no
        // pattern.
        this.titleIsDate = title == formatLongDate(context, selected) && datePattern == null
        this.current = Calendar.getInstance()
        // Calendar.after and before return false for a null argument, so a missing bound leaves
        // the selected date unchanged.
        current.time = if (selected.after(getMaxDate())) {
            max?.time ?: selected.time
        } else if (selected.before(getMinDate())) {
            min?.time ?: selected.time
        } else {
            selected.time
        }
        setCallbacks(this)
    }

    fun getCurrentCalendar(): Calendar = current
    fun getMinDate(): Calendar? = minDate
    fun getMaxDate(): Calendar? = maxDate

    // The wheel strings are ignored; the listener receives the live current calendar object
    // itself.
    override fun onConfirm(values: ArrayList<String>) {
        dateListener?.onDateConfirmed(current)
    }

    // Month wheels show 1..12 while Calendar months are 0-based, hence the minus one below.
    override fun onValueChanged(position: Int, value: String) {
        if (position == dayIndex) {
            current.set(Calendar.DAY_OF_MONTH, value.toInt())
        } else if (position == monthIndex) {
            // The day is parked at 1 before the month changes so the lenient calendar cannot roll
            // over; 31 January set to February would otherwise land in March. applyDay then
            // restores the day, capped to the new month, giving 28 February in 2023.
            val dayOfMonth = resetDayOfMonth(this)
            current.set(Calendar.MONTH, value.toInt() - 1)
            applyDay(this, dayOfMonth)
        } else if (position == yearIndex) {
            val dayOfMonth = resetDayOfMonth(this)
            current.set(Calendar.YEAR, value.toInt())
            // A new year can bring the min or max bound's year into play, so the month is
            // re-clamped before the day.
            applyMonth(this, current.get(Calendar.MONTH))
            applyDay(this, dayOfMonth)
        }
        dateListener?.onDateChanged(current)
        if (titleIsDate) {
            updateTitle(formatLongDate(context, current))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaying the year through onValueChanged applies the bound clamps and wheel ranges once
        // the sections exist, before any user input.
        onValueChanged(yearIndex, current.get(Calendar.YEAR).toString())
    }

    // These are written by buildSections before the instance exists, and each dialog copies them
    // when it is constructed.
    companion object {
        // Section positions of day, month and year, set from the date pattern
        private var dayIndex = 0
        private var monthIndex = 2
        private var yearIndex  = 4

        private fun buildSections(
            context: Context,
            selected: Calendar,
            minDate: Calendar?,
            maxDate: Calendar?,
            dateSeparator: String,
            datePattern: String?
        ): ArrayList<PickerSection> {
            val sections = SparseArray<PickerSection>()
            // Each field's index in the pattern is doubled so fields sit on even positions and
            // separators on the odd positions between them. For example, 'dMy' gives day 0, month
            // 2 and year 4, while a missing letter gives -2.
            val pickerLocation = (datePattern?.let { DatePatternUtils.toPatternArray(it) }
                ?: if (hasDateFormatOrder(context)) { DateFormat.getDateFormatOrder(context) }
                   else { "dMy".toCharArray() }).apply {
                yearIndex  = indexOf('y')*2
                monthIndex = indexOf('M')*2
                dayIndex   = indexOf('d')*2
            }
            if (yearIndex >= 0) {
                // Without bounds, the year wheel spans 1900 to 2100.
                sections.put(yearIndex, PickerSection(
                    minDate?.get(Calendar.YEAR) ?: 1900,
                    maxDate?.get(Calendar.YEAR) ?: 2100,
                    selectedValue = selected.get(Calendar.YEAR), isCyclic = false
                ))
            }
            if (monthIndex >= 0) {
                sections.put(monthIndex, PickerSection(1, 12,
                    selectedValue = selected.get(Calendar.MONTH)+1, isCyclic = false))
            }
            if (dayIndex >= 0) {
                // The initial day range is the length of the selected month; applyDay narrows it
                // later.
                sections.put(dayIndex, PickerSection(1, selected.getActualMaximum(Calendar.DAY_OF_MONTH),
                    selectedValue = selected.get(Calendar.DAY_OF_MONTH), isCyclic = false))
            }
            if (dateSeparator.isNotEmpty()) {
                val separator = PickerSection(dateSeparator)
                // A separator goes before position 2 or 4 only when a field occupies that
                // position, so a two-field pattern gets a single separator.
                if (sections[2] != null) { sections.put(1, separator) }
                if (sections[4] != null) { sections.put(3, separator) }
            }
            return DatePatternUtils.toSections(sections)
        }

        private fun hasDateFormatOrder(context: Context): Boolean {
            var has = false
            try {
                DateFormat.getDateFormatOrder(context) // may throw an IllegalArgumentException
                has = true
            }
            catch (exc: IllegalArgumentException) {}
            return has
        }

        fun formatLongDate(context: Context, calendar: Calendar): String =
            DateFormat.getLongDateFormat(context).format(calendar.time)

        /**
         * Returns the day as it was before setting it to 1; pair this with applyDay after changing
         * the month or year.
         */
        private fun resetDayOfMonth(picker: DatePickerDialog): Int {
            val dayOfMonth = picker.current.get(Calendar.DAY_OF_MONTH)
            picker.current.set(Calendar.DAY_OF_MONTH, 1)
            return dayOfMonth
        }

        /**
         * Caps the day at the month length. When current falls in a bound's month and year, it
         * raises the day to the min day or lowers it to the max day, then resizes the day wheel to
         * that range. For example, min 10 March with current 3 March gives day 10 and a wheel of
         * 10..31.
         */
        private fun applyDay(picker: DatePickerDialog, dayOfMonth: Int) {
            if (picker.dayIndex >= 0) {
                val dayOfMax = picker.current.getActualMaximum(Calendar.DAY_OF_MONTH)
                val day = if (dayOfMonth > dayOfMax) { dayOfMax } else { dayOfMonth }
                picker.current.set(Calendar.DAY_OF_MONTH, day)

                var minDayOfMonth: Int? = null
                picker.minDate?.let {
                    if (picker.current.get(Calendar.MONTH) == it.get(Calendar.MONTH) && picker.current.get(Calendar.YEAR) == it.get(Calendar.YEAR)) {
                        minDayOfMonth = it.get(Calendar.DAY_OF_MONTH)
                        picker.current.set(Calendar.DAY_OF_MONTH, max(day, minDayOfMonth ?: 1))
                    }
                }
                var maxDayOfMonth: Int? = null
                picker.maxDate?.let {
                    if (picker.current.get(Calendar.MONTH) == it.get(Calendar.MONTH) && picker.current.get(Calendar.YEAR) == it.get(Calendar.YEAR)) {
                        maxDayOfMonth = it.get(Calendar.DAY_OF_MONTH)
                        picker.current.set(Calendar.DAY_OF_MONTH, min(picker.current.get(Calendar.DAY_OF_MONTH), maxDayOfMonth ?: dayOfMax))
                    }
                }
                picker.getSections()?.get(picker.dayIndex)?.let {
                    it.updateSection(minDayOfMonth ?: 1, maxDayOfMonth ?: dayOfMax, selectedValue = picker.current.get(Calendar.DAY_OF_MONTH))
                }
            }
        }

        /**
         * In the min bound's year the month is raised to at least the min month, and in the max
         * bound's year it is lowered to at most the max month. Bounds are stored plus one so the
         * wheel range is 1-based, and outside those years the wheel shows 1..12.
         */
        private fun applyMonth(picker: DatePickerDialog, month: Int) {
            if (picker.monthIndex >= 0) {
                var minMonth: Int? = null
                picker.minDate?.let {
                    if (picker.current.get(Calendar.YEAR) == it.get(Calendar.YEAR)) {
                        minMonth = it.get(Calendar.MONTH)
                        picker.current.set(Calendar.MONTH, max(month, minMonth ?: 0))
                        minMonth = minMonth?.plus(1)
                    }
                }
                var maxMonth: Int? = null
                picker.maxDate?.let {
                    if (picker.current.get(Calendar.YEAR) == it.get(Calendar.YEAR)) {
                        maxMonth = it.get(Calendar.MONTH)
                        picker.current.set(Calendar.MONTH, min(month, maxMonth ?: 11))
                        maxMonth = maxMonth?.plus(1)
                    }
                }
                picker.getSections()?.get(picker.monthIndex)?.let {
                    it.updateSection(minMonth ?: 1, maxMonth ?: 12, selectedValue = picker.current.get(Calendar.MONTH)+1)
                }
            }
        }
    }
}
