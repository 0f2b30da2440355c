package com.solnotor.lorlalia.sdk.android.core.model

/** The action ids the user has completed at a facility. */
class FacilityActionsResponse(val facilityId: String? = null, val actions: List<String>? = null)

/** The type of facility to list (the user's facilities are filtered by it). */
typealias FacilityFilter = FacilityTypes

/** The same type, as the splash screen names it. */
typealias FacilityType = FacilityTypes

/** The privacy settings the user accepted at a facility's chain. */
typealias FacilityPrivacySettings = FacilityPrivacyPolicy

/** What a feedback is about. */
enum class FeedbackTypes { App, Class, Facility }

/** The user's membership at a facility; [expirationDate] in epoch ms. */
class MembershipData(
    val facilityId: String? = null,
    val isMember: Boolean = false,
    val membershipNumber: String? = null,
    val expirationDate: Long? = null
)

/** The user's profile with its settings and properties. */
class ProfileResponse(
    val userId: String? = null,
    val email: String? = null,
    val name: String? = null,
    val settings: Map<String, String>? = null,
    val properties: Map<String, String?>? = null
)

/** A profile of the same account the user can switch to. */
class SelfCandidate(val userId: String? = null, val name: String? = null, val email: String? = null)
