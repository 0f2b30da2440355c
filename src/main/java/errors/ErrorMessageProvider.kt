package errors

import android.content.Context
import com.solnotor.lorlalia.fninefitnesstraining.R

/** The message to show for an error: its own, or the generic one. */
object ErrorMessageProvider {
    fun getMessage(context: Context, error: Throwable?): String =
        error?.message?.takeIf { it.isNotBlank() } ?: context.getString(R.string.common_generic_error)
}
