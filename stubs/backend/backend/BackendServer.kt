package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the app's REST backend, which can't be had here: a small HTTP server on localhost that keeps its
 * state in memory, seeded from the JSON files in seed/ beside this folder. It answers the paths the app's clients send, in the
 * shapes they parse: SDK calls get `{"data": …}` or `{"errors": [{"message": …}]}`.
 */
class BackendServer(val port: Int = 18089, private val seedDir: File = File("stubs/backend/seed")) {

    class Facility(val facilityId: String, val name: String, val url: String)

    class User(
        val userId: String, val email: String, var password: String, var name: String,
        var policyAccepted: Boolean, val profiles: Int, val facilities: MutableList<String>,
        val settings: MutableMap<String, String>, val properties: MutableMap<String, String?>
    ) {
        /** How many times the app told the service it was opened. */
        @Transient var opens = 0
        /** The user's marketing choice; null while the service still waits for it. */
        var marketingPolicy: Boolean? = null
        var phoneNumber: String? = null
    }

    class Seed(val facilities: List<Facility>, val users: List<User>)

    class Request(val exchange: HttpExchange, val body: JsonObject, val user: User?, val params: Map<String, String> = emptyMap(), val bytes: ByteArray = ByteArray(0)) {
        /** The value of a `{name}` segment of the route's path. */
        fun path(name: String): String = params.getValue(name)

        fun query(name: String): String? = exchange.requestURI.rawQuery?.split('&')
            ?.map { it.split('=', limit = 2) }?.firstOrNull { it[0] == name }
            ?.getOrNull(1)?.let { java.net.URLDecoder.decode(it, "UTF-8") }
    }

    /** An answer: the HTTP status and the JSON body; a ByteArray body is sent as it is, with [contentType] and [headers]. */
    class Answer(val status: Int, val body: Any?, val contentType: String = "application/json", val headers: Map<String, String> = emptyMap())

    private val gson = Gson()
    val facilities = ConcurrentHashMap<String, Facility>()
    val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, String>()
    private val routes = LinkedHashMap<String, (Request) -> Answer>()
    private var server: HttpServer? = null

    init {
        val data = seed("core.json", Seed::class.java)
        data.facilities.forEach { facilities[it.facilityId] = it }
        data.users.forEach { users[it.userId] = it }
        routes()
        // Each area of the app registers its paths here (one line per area; its routes and seed beside this file).
        vodRoutes()
        loginRoutes()
        paymentsRoutes()
        measuresRoutes()
        facilityRoutes()
        outdoorRoutes()
        servicesRoutes()
        playerRoutes()
        meetRoutes()
        trainingRoutes()
        userFiguresRoutes()
        classesRoutes()
        userRoutes()
        messengerRoutes()
        notificationsRoutes()
        challengesRoutes()
    }

    /** Reads an area's seed file from the seed folder beside this file. */
    fun <T> seed(name: String, type: Class<T>): T = gson.fromJson(File(seedDir, name).readText(), type)

    fun data(value: Any?) = Answer(200, mapOf("data" to value))
    fun error(status: Int, message: String) = Answer(status, mapOf("errors" to listOf(mapOf("message" to message))))
    private val unauthorized get() = error(401, "Not signed in")

    fun route(method: String, path: String, handler: (Request) -> Answer) {
        routes["$method $path"] = handler
    }

    /** Signs the user in and returns the session token, or null for a wrong e-mail or password. */
    fun login(email: String, password: String): String? {
        val user = users.values.firstOrNull { it.email.equals(email, true) && it.password == password } ?: return null
        return UUID.randomUUID().toString().also { tokens[it] = user.userId }
    }

    /** Sessions opened by choosing one of the account's profiles: they ask for no further choice. */
    private val chosen = ConcurrentHashMap.newKeySet<String>()

    /** Opens a session for [userId], a profile of [user]'s account, or null when the account has no such profile. */
    fun chooseProfile(user: User, userId: String): String? {
        val profile = users[userId]?.takeIf { it.email.equals(user.email, true) } ?: return null
        return UUID.randomUUID().toString().also { tokens[it] = profile.userId; chosen += it }
    }

    private fun routes() {
        route("GET", "/v2/enduser/account/LoginStatus") { r ->
            val user = r.user ?: return@route data(mapOf("type" to "NotLogged"))
            val token = r.exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            data(mapOf("type" to "Logged", "hasMultipleUsers" to (user.profiles > 1 && token !in chosen)))
        }
        route("POST", "/v2/enduser/account/Logout") { r ->
            r.exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { tokens.remove(it) }
            data(true)
        }
        route("POST", "/v2/enduser/Application/Open") { r ->
            val user = r.user ?: return@route unauthorized
            user.opens++
            data(true)
        }
        route("GET", "/v2/enduser/facilityuser/Facilities") { r ->
            val user = r.user ?: return@route unauthorized
            data(user.facilities.mapNotNull { facilities[it] })
        }
        route("GET", "/v2/enduser/user/Settings") { r ->
            val user = r.user ?: return@route unauthorized
            data(user.settings)
        }
    }

    /** The `{name}` segments of [route] (e.g. "GET /app/purchases/{id}") taken from [key], or null when it does not match. */
    private fun match(route: String, key: String): Map<String, String>? {
        val want = route.split('/')
        val got = key.split('/')
        if (!route.contains('{') || want.size != got.size) return null
        val params = HashMap<String, String>()
        for (i in want.indices) {
            val w = want[i]
            if (w.startsWith("{") && w.endsWith("}")) params[w.substring(1, w.length - 1)] = java.net.URLDecoder.decode(got[i], "UTF-8")
            else if (w != got[i]) return null
        }
        return params
    }

    private fun handle(exchange: HttpExchange) {
        val answer = try {
            val key = "${exchange.requestMethod} ${exchange.requestURI.path}"
            var params = emptyMap<String, String>()
            val handler = routes[key] ?: routes.entries.firstNotNullOfOrNull { (route, h) -> match(route, key)?.let { params = it; h } }
            if (handler == null) {
                error(404, "No such path: ${exchange.requestMethod} ${exchange.requestURI.path}")
            } else {
                val bytes = exchange.requestBody.readBytes()
                val text = bytes.toString(Charsets.UTF_8)
                // A body that is not JSON (an uploaded file) reaches the handler as an empty object.
                val body = if (text.isBlank()) JsonObject() else runCatching { JsonParser.parseString(text) }.getOrNull()
                    ?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                handler(Request(exchange, body, token?.let { tokens[it] }?.let { users[it] }, params, bytes))
            }
        } catch (e: Exception) {
            error(500, e.toString())
        }
        val bytes = answer.body as? ByteArray ?: gson.toJson(answer.body).toByteArray()
        exchange.responseHeaders.add("Content-Type", answer.contentType)
        answer.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        exchange.sendResponseHeaders(answer.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun start(): BackendServer {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
