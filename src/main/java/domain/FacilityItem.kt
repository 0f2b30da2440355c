package domain

/** An item (room, piece of equipment, area) of a facility on a given day. */
data class FacilityItem(val id: String, val name: String?, val type: String?)
