package util

import java.util.Calendar
import java.util.Date

/** Moves this date on by [amount] of the Calendar [field] (in place). */
fun Date.addTime(field: Int, amount: Int) {
    time = Calendar.getInstance().apply { time = this@addTime; add(field, amount) }.timeInMillis
}
