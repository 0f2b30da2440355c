package format

import java.util.Locale

/** A whole number as plain digits, without grouping (e.g. a device's serial number). */
fun formatLong(value: Long): String = String.format(Locale.US, "%d", value)
