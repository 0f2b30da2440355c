package availability

/** One kind of equipment in the facility: how many there are, how many are in use now, and its next free slots (ms). */
class EquipmentAvailability(
    val equipmentId: String = "",
    val name: String = "",
    val total: Int = 0,
    val inUse: Int = 0,
    val freeSlots: List<Long> = emptyList()
) {
    val available: Int get() = (total - inUse).coerceAtLeast(0)
}
