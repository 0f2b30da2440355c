package com.solnotor.lorlalia.v2.data.user.local.model

/** A rating the user gives, from 1 (very bad) to 5 (very good), as the service stores it. */
enum class UserRating(val value: Int) { VeryBad(1), Bad(2), Neutral(3), Good(4), VeryGood(5) }
