package app.api

import android.util.Log
import com.moczul.ok2curl.CurlInterceptor
import com.moczul.ok2curl.logger.Loggable as Logger
import interceptors.PayloadList
import request.ApiRequest

/**
 * One logger is shared by every request. It writes each call as a curl command at verbose level
 * under the tag "Ok2Curl".
 */
private val curlLogger = CurlInterceptor(object : Logger {
    override fun log(message: String) {
        Log.v("Ok2Curl", message)
    }
})

/**
 * Wraps the request's interceptor so that its calls are also logged as curl commands,
 * unless a curl logger is already part of it.
 */
fun <T : ApiRequest> T.attachCurlLogger() = apply {
    val oldList = this@attachCurlLogger.payload
    // An existing PayloadList that already holds a CurlInterceptor is kept unchanged, so repeated
    // calls never stack loggers. Otherwise the curl logger goes first, ahead of the old payload.
    val interceptors =
        if (oldList != null) {
            (oldList as? PayloadList)?.payloads
                ?.firstOrNull { it is CurlInterceptor }
                ?.let { this@attachCurlLogger.payload }
                ?: PayloadList(listOf(curlLogger, oldList))
        } else PayloadList(listOf(curlLogger))
    this@attachCurlLogger.payload = interceptors
}
