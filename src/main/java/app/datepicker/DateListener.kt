package app.datepicker

import java.util.Calendar

/** Told by a [DatePickerDialog] when the date changes and when it is confirmed. */
interface DateListener {
    fun onDateConfirmed(calendar: Calendar)
    fun onDateChanged(calendar: Calendar)
}
