package domain

/** A staff member of a facility. */
data class StaffMember(val id: String, val name: String?, val role: String?, val facilityId: String?)
