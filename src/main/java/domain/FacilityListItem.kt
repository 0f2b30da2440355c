package domain

/** A list entry a facility shows (e.g. its areas), by id and name. */
data class FacilityListItem(val id: String, val name: String?)
