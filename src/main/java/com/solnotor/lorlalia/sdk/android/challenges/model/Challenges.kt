package com.solnotor.lorlalia.sdk.android.challenges.model

import java.util.Date

/** A challenge the user takes part in. */
class Challenge(val id: String = "", val name: String = "", val endDate: Date? = null)

/** A challenge that has ended, with the user's final place. */
class ClosedChallenge(val id: String = "", val name: String = "", val position: Int? = null)
