package local

import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricTypes

/** An action a facility offers its members, and whether the user has done it. */
data class FacilityActions(val id: String = "", val facilityId: String? = null, val name: String? = null,
                           val description: String? = null, val done: Boolean = false)

/** The action ids the user has done at a facility, and when they were stored (epoch ms). */
data class FacilityActionsData(val facilityId: String = "", val actions: List<String>? = null, val updatedAt: Long = 0)

/** The user's maximum heart rate (or another biometric of [type]) as last measured; [date] in epoch ms. */
data class HeartRateSample(val maxHeartRate: Int = 0, val date: Long = 0, val type: BiometricTypes? = null) {
    /** A sample older than a day is asked again from the service. */
    fun isExpired(): Boolean = System.currentTimeMillis() - date > 24 * 60 * 60 * 1000L
}

data class Language(val code: String = "", val name: String? = null)

data class TimeZone(val id: Int = 0, val olson: String? = null, val name: String? = null)

/** The user's totals. */
data class UserCounter(val activities: Int = 0, val minutes: Int = 0, val calories: Int = 0)

/** Another user (a coach or member) as a facility shows them. */
data class UserDetails(val userId: String = "", val name: String? = null, val email: String? = null,
                       val pictureUrl: String? = null, val isStaff: Boolean = false, val facilityId: String? = null) {
    /** The staff id of a coach (a coach's user id). */
    val staffId: String get() = userId
}
