package com.solnotor.lorlalia.sdk.android.core.model

/** The privacy settings the user accepted, one item per facility. */
class FacilityPrivacyPolicy(val items: List<FacilityPrivacyItem>?) {
    class FacilityPrivacyItem(val facilityId: String, val accepted: Boolean?)
}
