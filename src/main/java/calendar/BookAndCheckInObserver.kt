/*
 * Carries booking results back into a LiveData builder. Each final result is handed, on an IO
 * coroutine, to dispatch, which either emits it or switches the builder to the check-in source.
 */
package calendar

import androidx.lifecycle.LiveDataScope
import resource.Resource
import calendar.CalendarEventRepository.CalendarEventResult
import com.solnotor.lorlalia.sdk.android.arch.core.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BookAndCheckInObserver(
    private val emitter: LiveDataScope<Resource<CalendarEventResult>>,
    private val calendarEventRepository: CalendarEventRepository
) {
    fun dispatchResult(result: Resource<CalendarEventResult>?) {
        // Null and loading values are dropped, so only a final success or error can trigger a
        // check-in.
        if (result != null && result.status != Status.LOADING) {
            CoroutineScope(Dispatchers.IO).launch { emitter.dispatch(result, calendarEventRepository) }
        }
    }
}
