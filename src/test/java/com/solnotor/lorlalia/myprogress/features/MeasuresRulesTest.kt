/*
 * Robolectric tests of the plain rules under the measures screens, each checked without opening a
 * screen. ChartTimeInterval is given fixed dates to check its header dates, same-interval tests,
 * distances and averages. RulerView gets raw MotionEvents, and its selectorValue and listener show
 * the snapping and the ends. NumberFormats is checked under the US locale. The last test saves
 * through MeasuresRepository to the backend and counts its stored values to prove a refused value
 * leaves nothing behind.
 */
package com.solnotor.lorlalia.myprogress.features

import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import backend.measureValues
import com.solnotor.lorlalia.myprogress.data.local.MeasuresStorage
import com.solnotor.lorlalia.myprogress.data.local.database.ProgressDatabase
import com.solnotor.lorlalia.myprogress.features.measures.data.ChartTimeInterval
import com.solnotor.lorlalia.myprogress.features.measures.widget.RulerView
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import measures.MeasuresRepository
import measures.ui.NumberFormats
import model.Biometric
import model.ChartDataPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remote.MeasuresRemoteSource
import resource.Resource
import testing.AppTestRule
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The rules the measures screens rest on: chart intervals, the ruler, number formats, refused values. */
@RunWith(RobolectricTestRunner::class)
class MeasuresRulesTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * clear() zeroes every field first, seconds and milliseconds included, so two calls with equal
     * arguments give equal dates. The minute is always 30 and the month is a zero-based Calendar
     * constant.
     */
    private fun date(year: Int, month: Int, day: Int, hour: Int = 9): Date =
        Calendar.getInstance().apply { clear(); set(year, month, day, hour, 30) }.time

    @Test
    fun chartIntervalsCutDatesToTheirMonthOrYearAndMeasureDistances() {
        val nov12 = date(2026, Calendar.NOVEMBER, 12)
        // date(..., 0) is 00:30 on the 1st; taking off 30 minutes gives 00:00, so the MONTH header
        // is midnight on the month's first day.
        assertEquals(date(2026, Calendar.NOVEMBER, 1, 0).time - 30 * 60_000, ChartTimeInterval.MONTH.getHeaderDate(nov12).time)
        // This Calendar sets no hour after clear(), so the YEAR header is 1 January at 00:00 of
        // the same year.
        assertEquals(Calendar.getInstance().apply { clear(); set(2026, Calendar.JANUARY, 1) }.time, ChartTimeInterval.YEAR.getHeaderDate(nov12))
        // Day 10 of a 30-day month lies 20 days before the month's end; March is the third month.
        assertEquals(-20.0, ChartTimeInterval.MONTH.getNegativeDistanceForPreviousPointFromOrigin(date(2026, Calendar.NOVEMBER, 10)), 0.0)
        assertEquals(3.0, ChartTimeInterval.YEAR.getNegativeDistanceForLastEntryFromOrigin(date(2026, Calendar.MARCH, 5)), 0.0)
        // Same year is enough for YEAR even months apart; the same month in another year differs
        // for MONTH, and a null date never matches.
        assertTrue(ChartTimeInterval.YEAR.isSameInterval(nov12, date(2026, Calendar.MARCH, 5)))
        assertFalse(ChartTimeInterval.MONTH.isSameInterval(nov12, date(2025, Calendar.NOVEMBER, 12)))
        assertFalse(ChartTimeInterval.MONTH.isSameInterval(nov12, null))
        val bio = Biometric("w", "Weight", "weight", "c", "m", "kg", 20.0, 300.0, 0.1, 70.0)
        val points = listOf(70.0, 72.0, 77.0).mapIndexed { i, v -> ChartDataPoint("p$i", v, date(2026, Calendar.MAY, i + 1), "m", bio) }
        // YEAR averages all points: (70 + 72 + 77) / 3 = 73. MONTH gives 77, the newest point's
        // value, not the mean.
        assertEquals(73.0, ChartTimeInterval.YEAR.getAverageMeasure(points, true).second, 0.001)
        assertEquals(77.0, ChartTimeInterval.MONTH.getAverageMeasure(points, true).second, 0.0)
    }

    @Test
    fun rulerSnapsToStepsAndStopsAtItsEnds() {
        val ruler = RulerView(ApplicationProvider.getApplicationContext())
        val heard = ArrayList<Float>()
        ruler.listener = object : RulerView.OnValueChangeListener {
            override fun onValueChanged(value: Float) { heard += value }
        }
        // The later checks bear out a start at 20, ends at 0 and 40, and a step of 0.5.
        ruler.configure(20f, 0f, 40f, 0.5f)
        // Each event is fed once and then recycled; y stays at 10 and only x moves.
        fun touch(action: Int, x: Float) = MotionEvent.obtain(0, 0, action, x, 10f, 0).also { ruler.onTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 500f)
        touch(MotionEvent.ACTION_MOVE, 488f)
        // 12 px at 5 px a tick: the value moves by whole half steps only.
        assertEquals(0f, ruler.selectorValue % 0.5f, 0f)
        // 12 px is 2.4 ticks, cut to 2 ticks of 0.5, so 20 becomes 21. A drag to the left raises
        // the value.
        assertEquals(21.0f, ruler.selectorValue, 0f)
        // A drag far past the end stops at the upper end, 40, and the listener's last call carries
        // the same value.
        touch(MotionEvent.ACTION_MOVE, -5000f)
        touch(MotionEvent.ACTION_UP, -5000f)
        assertEquals(40f, ruler.selectorValue, 0f)
        assertEquals(40f, heard.last(), 0f)
        touch(MotionEvent.ACTION_DOWN, 0f)
        // Dragging right far enough stops at the lower end, 0.
        touch(MotionEvent.ACTION_MOVE, 9000f)
        assertEquals(0f, ruler.selectorValue, 0f)
    }

    @Test
    fun numberFormatsShowUpToTwoOrExactlyOneDecimal() {
        // The US locale fixes the decimal point and the comma for thousands that the expected
        // strings use.
        Locale.setDefault(Locale.US)
        // flexible drops needless zeros, rounds to at most two decimals (3.456 to 3.46) and groups
        // thousands; oneDecimal always shows one digit, rounding 72.46 to 72.5.
        assertEquals("4", NumberFormats.flexible().format(4.0))
        assertEquals("3.46", NumberFormats.flexible().format(3.456))
        assertEquals("1,234.5", NumberFormats.flexible().format(1234.5))
        assertEquals("4.0", NumberFormats.oneDecimal().format(4))
        assertEquals("72.5", NumberFormats.oneDecimal().format(72.46))
    }

    @Test
    fun serviceRefusesAValueOutsideTheBiometricsRangeAndNothingIsStored() {
        // ProgressDatabase keeps its instance in a static field; clearing it makes this test build
        // a new one for its own context.
        ProgressDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        app.signIn("anna@example.com", "secret1")
        val weight = Biometric("4360af9c-70a4-4084-9d95-3e311be87ecd", "Weight", "weight", "cat-body", "m-weight", "kg", 20.0, 300.0, 0.1, 70.0)
        val repository = MeasuresRepository(MeasuresStorage(app.context), MeasuresRemoteSource(app.context, AppDispatchers.io))
        // Counting first means only this test's saves are measured.
        val before = app.backend.measureValues.size
        // save observes the returned LiveData and waits for the first status past LOADING, which
        // it returns.
        fun save(value: Double): Resource<String> {
            val result = repository.saveMeasureValueMap(Date(), mapOf(weight to (value to "")), "m-weight")
            var last: Resource<String>? = null
            result.observeForever { last = it }
            return app.waitFor { last?.takeIf { it.status != Resource.Status.LOADING } }
        }
        // 500 is refused and 300 is stored, so the upper bound here counts as inside the range.
        val refused = save(500.0)
        assertEquals(Resource.Status.ERROR, refused.status)
        assertEquals("Value out of range", refused.message)
        assertEquals(before, app.backend.measureValues.size)
        assertEquals(Resource.Status.SUCCESS, save(300.0).status)
        assertEquals(before + 1, app.backend.measureValues.size)
    }
}
