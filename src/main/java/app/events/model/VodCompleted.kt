/*
 * Records one finished play of a vod, with optional UTC times.
 */
package app.events.model

import java.util.Date

data class VodCompleted(val vodId: String, val completedOnUtc: Date?, val startedOnUtc: Date?, val userBehaviour: String)
