package com.solnotor.lorlalia.sdk.android.apis.client.training.model

/** What an equipment QR code named: the equipment and the facility it stands in. */
class QrCodeResponse(val equipmentId: String?, val facilityId: String?, val facilityName: String?)
