/*
 * Plugs one facility's leaderboard into the network-bound resource flow. It reads the cached copy
 * from the repository's storage and fetches a new one from its service by facilityId.
 */
package app.coach.data

import userdata.Leaderboard
import resource.ApiResponse
import resource.NetworkBoundResource

class LeaderboardResource(shouldFetch: Boolean, private val userRepository: UserRepository, private val facilityId: String) :
    NetworkBoundResource<Leaderboard, Leaderboard>(shouldFetch) {

    override suspend fun createCall(): ApiResponse<Leaderboard> {
        return userRepository.service.fetchLeaderboard(facilityId)
    }

    override suspend fun loadFromDb(): Leaderboard? {
        return userRepository.storage.getLeaderboard()
    }

    override suspend fun saveCallResult(item: Leaderboard) {
        userRepository.storage.setLeaderboard(item)
    }

    /**
     * A cached leaderboard is still refetched when storage reports it must update. The response is
     * saved unchanged.
     */
    override suspend fun shouldFetch(data: Leaderboard?) = data == null || userRepository.storage.mustUpdateLeaderboard()
}
