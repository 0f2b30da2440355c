package model

/**
 * A 1:1 service a facility offers (personal training, appointment), as the service screens show it. The service
 * calls answer with this shape; `isBookable` tells whether it is booked in the app or by calling the facility.
 */
class Service(
    val id: String = "",
    val name: String = "",
    val title: String = "",
    val label: String = "",
    val description: String = "",
    val imageUrl: String = "",
    val duration: Int = 0,
    val bookable: Boolean = true,
    /** Minutes before the start after which a booking can no longer be cancelled or moved. */
    val cancellationMinutesInAdvance: Int? = null,
    val staffIds: List<String> = emptyList()
) {
    val image: String get() = imageUrl

    /** The booking rules of the service: its cancellation window in minutes. */
    val ruleId: Int? get() = cancellationMinutesInAdvance

    @get:JvmName("isBookableValue")
    val isBookable: Boolean get() = bookable

    fun isBookable(): Boolean = bookable

    fun id(): String = id
}
