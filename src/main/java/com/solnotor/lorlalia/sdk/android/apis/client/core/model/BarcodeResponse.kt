package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** The user's membership barcode at a facility; [isGenerated] when the service made it. */
class BarcodeResponse(val facilityId: String?, val barcode: String?, val isGenerated: Boolean = false)
