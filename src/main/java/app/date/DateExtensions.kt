package app.date

import java.util.Calendar
import java.util.Date

/** One calendar field (Calendar.HOUR_OF_DAY, …) of this date in the device's time zone. */
fun Date.getField(field: Int): Int = Calendar.getInstance().also { it.time = this }.get(field)
