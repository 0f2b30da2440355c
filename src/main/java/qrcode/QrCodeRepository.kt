/*
 * Runs the join-by-QR-code call and turns its answer into an ApiResult. A response counts as
 * success only when it has data and no errors, and then the facility it names is selected. Any
 * other answer becomes an error carrying the first error's message, and any exception becomes an
 * error.
 */
package qrcode

import com.solnotor.lorlalia.sdk.android.apis.client.training.model.QrCodeResponse
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import com.solnotor.lorlalia.sdk.android.apis.model.other.Error
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import qrcodeapi.QrCodeApiClientFactory
import remote.UserRemoteSource
import result.ApiResult

/** Joins a facility through an equipment QR code; the facility joined becomes the selected one, as any join does. */
class QrCodeRepository(private val factory: QrCodeApiClientFactory, private val storage: FacilityStorage) {

    fun joinFacilityByEquipmentQrCode(qrCodeValue: String): ApiResult<BaseResponse<QrCodeResponse>> = try {
        val response = factory.createQrCodeClient().execute(QrCodeApiClientFactory.JoinByQrCodeInput(qrCodeValue))
        val data = response.data
        // An answer that has data but also lists errors is still a failure.
        if (response.errors.isNullOrEmpty() && data != null) {
            // Without a facility id the join is still reported as success, but no facility is
            // selected.
            data.facilityId?.let { UserRemoteSource(factory.context, AppDispatchers).selectFacility(it) }
            ApiResult.success(BaseResponse(data, null, null))
        } else {
            // With no errors listed (the case where data is missing), the message is empty.
            val message = response.errors?.firstOrNull()?.message.orEmpty()
            ApiResult.error(message, errors = BaseResponse<QrCodeResponse>(null, message, listOf(Error(null, message))))
        }
    } catch (e: Exception) {
        ApiResult.error(e)
    }
}
