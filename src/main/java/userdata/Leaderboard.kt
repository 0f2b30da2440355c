package userdata

import com.solnotor.lorlalia.sdk.android.challenges.model.LeaderboardEntry

/** A facility's leaderboard as stored on the phone. */
data class Leaderboard(val facilityId: String = "", val total: Int = 0, val items: List<LeaderboardEntry> = emptyList(),
                       val user: LeaderboardEntry? = null)
