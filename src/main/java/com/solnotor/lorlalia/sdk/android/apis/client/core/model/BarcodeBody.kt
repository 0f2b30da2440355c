package com.solnotor.lorlalia.sdk.android.apis.client.core.model

/** The membership barcode the user saves for a facility. */
class BarcodeBody(val facilityId: String, val barcode: String)
