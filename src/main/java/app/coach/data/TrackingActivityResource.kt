/*
 * Plugs one user's tracking activity for a given date into the network-bound resource flow.
 * Storage is read first, and the service is asked only when nothing is cached. The response type
 * differs from the stored type, so it is converted before saving.
 */
package app.coach.data

import com.solnotor.lorlalia.sdk.android.training.model.TrackingActivityResponse
import mapper.TrackingActivityMapper
import tracking.TrackingActivity
import resource.ApiResponse
import resource.NetworkBoundResource
import java.util.Date

class TrackingActivityResource(
    shouldFetch: Boolean,
    private val userRepository: UserRepository,
    private val userId: String,
    private val date: Date
) : NetworkBoundResource<TrackingActivity, TrackingActivityResponse>(shouldFetch) {

    override suspend fun createCall(): ApiResponse<TrackingActivityResponse> {
        return userRepository.service.fetchTrackingActivity(userId, date)
    }

    override suspend fun loadFromDb(): TrackingActivity? {
        return userRepository.storage.getTrackingActivity(userId, date)
    }

    override suspend fun saveCallResult(item: TrackingActivityResponse) {
        // The mapper turns the response plus userId into the same TrackingActivity type that
        // loadFromDb returns for this user and date.
        userRepository.storage.addTrackingActivity(
            TrackingActivityMapper.toTrackingActivity(
                item,
                userId
            )
        )
    }

    /**
     * Any cached entry for this user and date is accepted as is, with no staleness check.
     */
    override suspend fun shouldFetch(data: TrackingActivity?): Boolean {
        return data == null
    }
}
