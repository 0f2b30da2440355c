package com.solnotor.lorlalia.sdk.android.challenges.model

import java.util.Date

/** A challenge the user takes part in. */
class Challenge(
    val id: String = "", val name: String = "", val endDate: Date? = null,
    val description: String? = null,
    val facilityId: String? = null,
    val startDate: Date? = null,
    val state: ChallengeState? = null,
    val participantsType: ChallengeParticipantsTypes? = null,
    val imageUrl: String? = null,
    val prizes: List<ChallengePrize> = emptyList()
)

/** A challenge that has ended, with the user's final place. */
class ClosedChallenge(
    val id: String = "", val name: String = "", val position: Int? = null,
    val endDate: Date? = null,
    /** The prize won, if any. */
    val prize: ChallengePrize? = null
)
