package com.solnotor.lorlalia.sdk.android.apis.model.leaderboards

import com.solnotor.lorlalia.sdk.android.challenges.model.LeaderboardEntry

/** One page of a race's leaderboard and the signed-in user's own entry. */
class ActivityLeaderboard(
    val raceId: String? = null,
    val total: Int = 0,
    val items: List<LeaderboardEntry> = emptyList(),
    val user: LeaderboardEntry? = null
)
