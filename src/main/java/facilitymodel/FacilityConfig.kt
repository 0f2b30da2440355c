package facilitymodel

/** The selected facility's set-up: its features and the permissions it asks of the user. */
class FacilityConfig(val facilityId: String, val features: Set<String>, val permissions: Set<String>)
