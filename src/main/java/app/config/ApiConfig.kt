package app.config

import ji.HttpHeader
import java.util.LinkedList
import java.util.Locale

/**
 * The backend configuration every request reads: the service address, the app id and client headers, the
 * version string, timeouts, locale and extra headers. Application sets it once at start-up.
 */
open class ApiConfig {
    val serviceAddress: String? get() = Companion.serviceAddress
    val appId: String? get() = Companion.appId
    val client: String? get() = Companion.client
    val clientVersion: String? get() = Companion.clientVersion

    companion object {
        var serviceAddress: String? = null
        var appId: String? = null
        var client: String? = null
        var clientVersion: String? = null
        var timeouts: IntArray = intArrayOf(6000, 8000, 10000)
        var locale: Locale = Locale.getDefault()
        var logEnabled: Boolean = false
        var headers: MutableList<HttpHeader> = LinkedList()
    }
}
