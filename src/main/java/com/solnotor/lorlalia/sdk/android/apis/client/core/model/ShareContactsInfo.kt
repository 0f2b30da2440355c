package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** Whether the user shares contact details with a facility. */
class ShareContactsInfo(val facilityId: String?, val share: Boolean)
