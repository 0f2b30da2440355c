/*
 * Checks the headers that clients from ClientFactory send. A test route on the backend echoes
 * every header it received back as the response body, and the tests assert on those values. The
 * inner Factory gives two kinds of client: a chain client passed through configureClient, and a
 * bare ApiRequest that gets the factory's account from applyAccountName. Once the user is signed
 * in, both are expected to send a Bearer authorization.
 */
package app.api

import android.os.Build
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import request.ApiRequest
import testing.AppTestRule
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ClientHeadersTest {
    @get:Rule
    val app = AppTestRule()

    /** A factory as the app's services build one (VodService, GpsActivityStore): clients configured by configureClient. */
    private inner class Factory : ClientFactory(app.context, AppConfig("6.7.7", 27, false)) {
        fun chain(): ApiRequest = createChainClient("chain-1").also { configureClient(it) }
        /** A client built without an account and then given the factory's, as the content and IoT clients are. */
        fun own(): ApiRequest = applyAccountName(ApiRequest(app.context, AppInstance.getInstance(), null, null, null))
    }

    private class Echo : ApiInput<Map<String, String>>(Method.GET, "/test/echo-headers", Map::class.java)

    /** The stand-in answers this test path with the headers it received. */
    private fun echoHeaders() = app.backend.route("GET", "/test/echo-headers") { r ->
        app.backend.data(r.exchange.requestHeaders.mapValues { it.value.first() }.mapKeys { it.key.lowercase() })
    }

    @Test
    fun clientSendsAppIdVersionStringTimeZoneAndToken() {
        echoHeaders()
        val zone = TimeZone.getDefault()
        // The default zone is swapped before the request and restored in the finally below. This
        // makes the time-zone header predictable and lets later tests see the original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"))
        // The brand contains a comma. The assertion on the client version expects it as a dot,
        // with brand and model joined by an underscore, inside a header whose fields are
        // themselves comma-separated.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "Acme,Phones")
        ReflectionHelpers.setStaticField(Build::class.java, "MODEL", "X1")
        app.signIn("anna@example.com", "secret1")

        // The finally restores the zone even when the request or the data!! unwrap throws.
        val headers = try { Factory().chain().execute(Echo()).data!! } finally { TimeZone.setDefault(zone) }

        assertEquals("fninefitnesstraining", headers["x-mwapps-appid"])
        assertEquals("android", headers["x-mwapps-client"])
        assertEquals("6.7.7.27,android,app,Acme.Phones_X1", headers["x-mwapps-clientversion"])
        assertEquals("Europe/Rome", headers["x-mwapps-tz-olson"])
        assertEquals(true, headers["authorization"]?.startsWith("Bearer "))
    }

    @Test
    fun aClientGivenTheAccountLaterSendsItsToken() {
        echoHeaders()
        app.signIn("anna@example.com", "secret1")
        assertEquals(true, Factory().own().execute(Echo()).data!!["authorization"]?.startsWith("Bearer "))
    }
}
