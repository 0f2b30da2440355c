package app.iot

import android.content.ContextWrapper
import app.api.AppInstance
import request.ApiRequest

/** Client of the IoT service (connected machines) at one address; the app only configures it here. */
class IotClient private constructor(val baseUrl: String) :
    ApiRequest(ContextWrapper(null), AppInstance.getInstance(), baseUrl, null, null) {

    companion object {
        private var defaults: Any? = null
        private var configured: IotClient? = null

        fun setDefaults(value: Any?) { defaults = value }

        fun build(url: String): IotClient = IotClient(url).also { configured = it }

        fun newRequest(): IotClient? = configured?.let { IotClient(it.baseUrl) }
    }
}
