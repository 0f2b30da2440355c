package dates

import java.util.Calendar
import java.util.Date

/** The day of this date as the service keys days: yyyyMMdd, e.g. 20261216. */
fun Date.toPartitionDate(): Int {
    val c = Calendar.getInstance().apply { time = this@toPartitionDate }
    return c[Calendar.YEAR] * 10000 + (c[Calendar.MONTH] + 1) * 100 + c[Calendar.DAY_OF_MONTH]
}
