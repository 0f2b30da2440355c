package com.solnotor.lorlalia.v2.data.user.local.model

/** One of the user's facilities. */
class FacilityItem(val facilityId: String = "", val name: String = "")
