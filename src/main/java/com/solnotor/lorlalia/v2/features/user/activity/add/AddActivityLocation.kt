package com.solnotor.lorlalia.v2.features.user.activity.add

/** Where a logged activity took place. */
enum class AddActivityLocation { Gym, Outdoor, Home }
