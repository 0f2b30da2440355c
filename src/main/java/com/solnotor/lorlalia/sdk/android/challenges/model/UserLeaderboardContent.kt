package com.solnotor.lorlalia.sdk.android.challenges.model

/** A place on a leaderboard. */
class LeaderboardEntry(
    val userId: String? = null,
    val name: String? = null,
    val position: Int = 0,
    val value: Double = 0.0
)

/** One page of a facility's leaderboard and the signed-in user's own entry. */
class UserLeaderboardContent(
    val total: Int = 0,
    val items: List<LeaderboardEntry> = emptyList(),
    val user: LeaderboardEntry? = null
)
