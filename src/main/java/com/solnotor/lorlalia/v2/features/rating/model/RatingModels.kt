package com.solnotor.lorlalia.v2.features.rating.model

import java.io.Serializable

/** What is being rated, for the service that takes the rating. */
sealed class RatingActionInfo : Serializable

/** A video on demand (or live event) watched, by its saved training. */
class VodRatingActionInfo(val contentId: String, val contentChannelId: String, val mwcTrainingId: String) : RatingActionInfo()

/** A class taken, by its event and day. */
class ClassRatingActionInfo(val eventId: String, val partitionDate: Int) : RatingActionInfo()

/** What the rating sheet shows and reports: the session's title and trainer, what is rated, and where from. */
class InfoBundle(
    val sourceContentTitle: String = "",
    val trainerID: String = "",
    val ratingActionInfo: RatingActionInfo? = null,
    val origin: String = "",
    val gymName: String = "",
    val classInfo: Serializable? = null,
    val actionInfo: RatingActionInfo? = ratingActionInfo,
    val classType: String = origin,
) : Serializable
