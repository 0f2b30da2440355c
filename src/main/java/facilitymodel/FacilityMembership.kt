package facilitymodel

/** The user's membership at a facility: [isMember] when the facility lists the user, with its status. */
class FacilityMembership(
    val facilityId: String,
    val isMember: Boolean,
    val membershipStatus: String?,
    val membershipName: String?,
    val expirationDate: String?,
)
