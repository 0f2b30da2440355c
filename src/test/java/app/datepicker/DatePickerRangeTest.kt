/*
 * Checks how DatePickerDialog keeps its wheels inside a minimum and a maximum date. Each test
 * builds and shows the dialog with a dd/MM/yyyy pattern and idles the main looper. It then changes
 * sections by their index with onValueChanged and reads the clamped calendar and each section's
 * min and max.
 */
package app.datepicker

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DatePickerRangeTest {
    /**
     * clear() zeroes the time fields, so two days built here compare equal by time, which the
     * confirm assertion relies on.
     */
    private fun day(y: Int, m: Int, d: Int) = Calendar.getInstance().apply { clear(); set(y, m, d) }

    private fun picker(selected: Calendar, min: Calendar?, max: Calendar?, listener: DateListener? = null) =
        DatePickerDialog(ApplicationProvider.getApplicationContext(), listener, selected, min, max, datePattern = "dd/MM/yyyy")
            .also { it.show(); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun aDateAfterTheMaximumStartsAtTheMaximumAndTheWheelsStopThere() {
        val p = picker(day(2024, Calendar.MAY, 20), day(2024, Calendar.MARCH, 10), day(2024, Calendar.MAY, 15))
        // A selection past the maximum starts at the maximum's day, 15.
        assertEquals(15, p.getCurrentCalendar().get(Calendar.DAY_OF_MONTH))
        val sections = p.getSections()!!
        // dd/MM/yyyy: day at 0, month at 2, year at 4, separators between.
        assertEquals(1 to 15, sections[0].min to sections[0].max)
        // Month values are 1-based here: the bounds' months, Calendar constants 2 and 4, show as 3
        // to 5.
        assertEquals(3 to 5, sections[2].min to sections[2].max)
        assertEquals(2024 to 2024, sections[4].min to sections[4].max)
    }

    @Test
    fun movingToTheMinimumMonthClampsTheDayAndConfirmGivesTheDate() {
        var confirmed: Calendar? = null
        val p = picker(day(2024, Calendar.APRIL, 5), day(2024, Calendar.MARCH, 10), day(2024, Calendar.MAY, 15),
            object : DateListener {
                override fun onDateConfirmed(calendar: Calendar) { confirmed = calendar.clone() as Calendar }
                override fun onDateChanged(calendar: Calendar) {}
            })
        // Section 2 is the month, set to 3. In the minimum's month the day range becomes 10 to 31,
        // and day 5 is raised to 10.
        p.onValueChanged(2, "3")
        assertEquals(10 to 31, p.getSections()!![0].min to p.getSections()!![0].max)
        assertEquals(10, p.getCurrentCalendar().get(Calendar.DAY_OF_MONTH))
        // The listener clones the calendar it is given, so its copy keeps the confirmed date even
        // if the dialog changes its own calendar later.
        p.onConfirm(arrayListOf())
        assertEquals(day(2024, Calendar.MARCH, 10).time, confirmed!!.time)
    }

    @Test
    fun withBothBoundsInOneMonthADayBelowTheMinimumIsRaisedToIt() {
        val p = picker(day(2024, Calendar.MAY, 15), day(2024, Calendar.MAY, 10), day(2024, Calendar.MAY, 20))
        // The day is set to 5, then the month to the same month again. Re-clamping raises the day
        // back to the minimum, 10.
        p.onValueChanged(0, "5")
        p.onValueChanged(2, "5")
        assertEquals(10, p.getCurrentCalendar().get(Calendar.DAY_OF_MONTH))
    }
}
