package domain

/** The facility the user works in. */
class SelectedFacility(val facilityId: String?, val facilityName: String?)
