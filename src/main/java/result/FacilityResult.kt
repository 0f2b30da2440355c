package result

/** The outcome of joining or changing facility: the facility now selected. */
class FacilityResult(val facilityId: String?, val facilityName: String?, val success: Boolean)
