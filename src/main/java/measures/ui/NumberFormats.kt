/*
 * Builds number formatters for the default locale: flexible shows up to two decimals and drops
 * trailing zeros (70.0 as 70), while oneDecimal always shows exactly one (70 as 70.0).
 */
package measures.ui

import java.text.NumberFormat
import java.util.Locale

internal object NumberFormats {

    fun flexible(): NumberFormat {

        return NumberFormat.getInstance(Locale.getDefault()).apply {
            minimumFractionDigits = 0
            minimumIntegerDigits = 1
            maximumFractionDigits = 2
        }
    }

    fun oneDecimal(): NumberFormat {

        return NumberFormat.getInstance(Locale.getDefault()).apply {
            minimumFractionDigits = 1
            minimumIntegerDigits = 1
            maximumFractionDigits = 1
        }
    }
}
