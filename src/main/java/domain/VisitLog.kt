package domain

/** A visit to a facility. */
data class VisitLog(val facilityId: String? = null, val facilityName: String? = null, val date: Long = 0)
