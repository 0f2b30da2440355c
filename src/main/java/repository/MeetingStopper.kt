package repository

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import service.MeetService

/** Tells the service the user has left a live session once its meeting has stopped. */
class MeetingStopper(context: Context, private val dispatcher: CoroutineDispatcher) {
    private val service = MeetService(context)

    suspend fun stopMeeting(meetingId: String): Boolean = withContext(dispatcher) {
        meetingId.isNotBlank() && service.unJoinMeeting(meetingId) is resource.ApiResponse.ApiSuccess
    }
}
