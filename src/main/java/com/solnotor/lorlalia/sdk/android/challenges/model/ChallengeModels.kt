package com.solnotor.lorlalia.sdk.android.challenges.model

import java.util.Date

/** Who takes part in a challenge: each user alone, or teams. */
enum class ChallengeParticipantsTypes { Individual, Team }

/** Where a challenge stands. */
enum class ChallengeState { Upcoming, Running, Closed }

/** The kind of personal record a push announces. */
enum class RecordKind { Distance, Duration, Calories, Moves, Weight }

/** A prize of a challenge, for the participant placed at [position]. */
data class ChallengePrize(val position: Int = 0, val name: String? = null, val imageUrl: String? = null)

/** A challenge as the user takes part in it: the challenge and the user's place and score. */
data class ChallengeItem(
    val id: String = "",
    val name: String? = null,
    val state: ChallengeState? = null,
    val startDate: Date? = null,
    val endDate: Date? = null,
    val participantsType: ChallengeParticipantsTypes? = null,
    val position: Int? = null,
    val score: Double? = null,
    val prizes: List<ChallengePrize> = emptyList()
)

/** The status of a challenge a push tells about: the challenge as the user takes part in it. */
typealias ChallengeStatus = ChallengeItem

