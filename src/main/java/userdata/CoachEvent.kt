package userdata

import java.util.Date

/** An event of the user's timeline as the coach sees it: a class taken, an activity logged. */
data class CoachEvent(val id: String = "", val name: String? = null, val date: Date? = null, val type: String? = null)
