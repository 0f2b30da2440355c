package converters

import android.content.Context
import app.challenges.ChallengesRemoteSource
import com.solnotor.lorlalia.sdk.android.challenges.model.ChallengeItem
import com.solnotor.lorlalia.sdk.android.core.model.VodRemoteService
import config.Constants
import database.ChallengeDatabase
import resource.ApiResponse

/** Turns the ids a push carries into what the app shows: a challenge with the user's status, a device session. */
class Converters(private val context: Context) {

    /**
     * The challenge with the user's place and score as the service now has them; without the service, the stored
     * challenge; failing both, a challenge that only has its id.
     */
    fun getChallenge(challengeId: String?): ChallengeItem {
        val id = challengeId.orEmpty()
        if (id.isNotEmpty()) {
            val fetched = ChallengesRemoteSource(context).getChallengeItem(id)
            if (fetched is ApiResponse.ApiSuccess) return fetched.data
            ChallengeDatabase.getInstance(context).findChallenge(id)?.let {
                return ChallengeItem(it.id, it.name, it.state, it.startDate, it.endDate, it.participantsType, prizes = it.prizes)
            }
        }
        return ChallengeItem(id)
    }

    /** True when the challenge is among the user's closed challenges. */
    fun isChallengeClosed(challengeId: String?): Boolean =
        ChallengeDatabase.getInstance(context).findClosedChallenge(challengeId) != null

    /** The device session of the class occurrence, at the facility the user works in. */
    fun createVodRemote(calendarEventId: String, partitionDate: Int): VodRemoteService =
        VodRemoteService(calendarEventId, partitionDate, Constants.SELECTED_FACILITY_ID.takeIf { it.isNotEmpty() })
}
