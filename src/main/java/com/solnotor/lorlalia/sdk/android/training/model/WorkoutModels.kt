package com.solnotor.lorlalia.sdk.android.training.model

import java.util.Date

/** A workout of the user's results: the day it started on and its id there. */
class CompletedWorkout(val idCr: String, val startedOn: Date)

/** When and from where a played session started, as its loader finds it. */
class PlaybackInfo(val startedOn: Date, val startPositionMs: Long = 0)
