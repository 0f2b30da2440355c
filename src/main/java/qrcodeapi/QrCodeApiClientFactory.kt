/*
 * Defines the join-by-QR-code request and builds the request object it is run on. A
 * JoinByQrCodeInput posts the scanned code, and createQrCodeClient gives a request bound to the
 * current account, configured by the inherited configureClient.
 */
package qrcodeapi

import android.content.Context
import app.account.AccountHelper
import app.api.AppInstance
import app.api.ClientFactory
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.apis.client.training.model.QrCodeResponse
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import request.ApiRequest

/** The client factory of the equipment QR-code calls. */
class QrCodeApiClientFactory(context: Context, config: AppConfig) : ClientFactory(context, config) {

    /** Joins the facility of the equipment whose QR code the user read. */
    class JoinByQrCodeInput(qrCode: String) : ApiInput<QrCodeResponse>(
        Method.POST, "/v2/enduser/facilityuser/JoinByEquipmentQrCode", object : TypeToken<QrCodeResponse>() {}.type
    ) {
        // The scanned value goes as it is, under the key qrCode.
        override val body: Any = mapOf("qrCode" to qrCode)
    }

    /**
     * A new request is made on each call, so it always uses the account signed in at that moment.
     */
    fun createQrCodeClient(): ApiRequest =
        ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context)).also { configureClient(it) }
}
