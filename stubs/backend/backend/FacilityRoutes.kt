package backend

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** The facility area's state: facilities with positions and chains, memberships, barcodes, consents, permissions. */
class FacilityState(seed: FacilitySeed) {
    class Chain(val chainId: String, val name: String)
    class Area(val id: String, val name: String?, val type: String?)
    class Staff(val id: String, val name: String?, val role: String?)
    class FacilityInfo(
        val facilityId: String, val name: String, val url: String, val code: String, val chainId: String?,
        val address: String?, val latitude: Double, val longitude: Double, val phoneNumber: String?,
        val facilityType: String?, val isClosed: Boolean, val features: List<String>?, val isTgAppMigrated: Boolean,
        val tgAppLink: String?, val clients: Map<String, String>?, val openingHours: String?,
        val areas: List<Area>?, val staff: List<Staff>?
    )
    class Membership(val userId: String, val facilityId: String, val membershipId: String, val status: String, val name: String?, val expirationDate: String?)
    class Barcode(val userId: String, val facilityId: String, val barcode: String)
    class Consent(val userId: String, val facilityId: String, val accepted: Boolean)
    class Equipment(val qrCode: String, val equipmentId: String, val facilityId: String)
    class FacilitySeed(
        val chains: List<Chain>, val facilities: List<FacilityInfo>, val memberships: List<Membership>,
        val barcodes: List<Barcode>, val privacy: List<Consent>, val equipment: List<Equipment>
    )

    val chains = seed.chains.associateBy { it.chainId }
    val facilities = LinkedHashMap(seed.facilities.associateBy { it.facilityId })
    val memberships = seed.memberships.toMutableList()
    /** (userId, facilityId) → barcode. */
    val barcodes = ConcurrentHashMap(seed.barcodes.associate { (it.userId to it.facilityId) to it.barcode })
    /** (userId, facilityId) → accepted privacy consent. */
    val consents = ConcurrentHashMap(seed.privacy.associate { (it.userId to it.facilityId) to it.accepted })
    /** (userId, facilityId) → permissions granted there. None unless a test grants some. */
    val permissions = ConcurrentHashMap<Pair<String, String>, MutableSet<String>>()
    val equipment = seed.equipment.associateBy { it.qrCode }
    /** One-time tokens handed out: token → (userId, type). */
    val oneTimeTokens = ConcurrentHashMap<String, Pair<String, String>>()
    private var nextBarcode = 1_000_000_000L

    @Synchronized
    fun newBarcode(): String = (nextBarcode++).toString()

    fun byCode(code: String): FacilityInfo? =
        facilities.values.firstOrNull { it.url.equals(code, true) || it.code.equals(code, true) }
}

/** Distance in metres between two points on the earth. */
fun distanceMetres(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val r = 6_371_000.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
    return 2 * r * asin(sqrt(a))
}

private val facilityStates = ConcurrentHashMap<BackendServer, FacilityState>()

/** The facility area's state of this server (tests change it from test code, e.g. to grant permissions). */
val BackendServer.facilityState: FacilityState get() = facilityStates.getValue(this)

fun BackendServer.facilityRoutes() {
    val state = FacilityState(seed("facility.json", FacilityState.FacilitySeed::class.java))
    facilityStates[this] = state
    state.facilities.values.forEach { facilities.putIfAbsent(it.facilityId, BackendServer.Facility(it.facilityId, it.name, it.url)) }

    fun facilityJson(f: FacilityState.FacilityInfo) = mapOf(
        "facilityId" to f.facilityId, "name" to f.name, "url" to f.url, "chainId" to f.chainId,
        "isTgAppMigrated" to f.isTgAppMigrated, "facilityType" to f.facilityType
    )
    fun geoJson(f: FacilityState.FacilityInfo, distance: Double?) = mapOf(
        "id" to f.facilityId, "name" to f.name, "url" to f.url, "chainId" to f.chainId, "address" to f.address,
        "latitude" to f.latitude, "longitude" to f.longitude, "distance" to distance, "isClosed" to f.isClosed,
        "facilityType" to f.facilityType
    )
    fun profileJson(f: FacilityState.FacilityInfo) = mapOf(
        "facilityId" to f.facilityId, "name" to f.name, "url" to f.url, "chainId" to f.chainId, "address" to f.address,
        "latitude" to f.latitude, "longitude" to f.longitude, "phoneNumber" to f.phoneNumber,
        "isTgAppMigrated" to f.isTgAppMigrated, "features" to f.features.orEmpty(), "isPermissionRequired" to false
    ) + services.profiles[f.facilityId]?.let { // the services area's part of the profile
        mapOf("isPermissionRequired" to it.isPermissionRequired, "disableSkygym" to it.disableSkygym,
            "bookingPhone" to it.bookingPhone, "supportPhone" to it.supportPhone)
    }.orEmpty()
    fun facility(r: BackendServer.Request): FacilityState.FacilityInfo? = r.query("facilityId")?.let { state.facilities[it] }
    val notFound = error(404, "Facility not found")
    val unauthorized = error(401, "Not signed in")
    fun membership(userId: String, facilityId: String) =
        state.memberships.firstOrNull { it.userId == userId && it.facilityId == facilityId }

    // The user's facilities, with their chains and types.
    route("GET", "/v2/enduser/facilityuser/Facilities") { r ->
        val user = r.user ?: return@route unauthorized
        data(user.facilities.mapNotNull { state.facilities[it]?.let(::facilityJson) ?: facilities[it] })
    }
    route("GET", "/v2/enduser/facility/MyFacilities") { r ->
        val user = r.user ?: return@route unauthorized
        val chainId = r.query("chainId").orEmpty()
        val type = r.query("facilityType").orEmpty()
        BackendServer.Answer(200, user.facilities.mapNotNull { state.facilities[it] }
            .filter { (chainId.isEmpty() || it.chainId == chainId) && (type.isEmpty() || it.facilityType == type) }
            .map(::facilityJson))
    }
    route("GET", "/v2/enduser/facility/PublicProfile") { r -> facility(r)?.let { data(profileJson(it)) } ?: notFound }
    route("GET", "/v2/enduser/facility/PublicProfileByUrl") { r ->
        val f = r.query("facilityUrl")?.let { state.byCode(it) } ?: return@route notFound
        data(mapOf("facilityId" to f.facilityId, "name" to f.name, "url" to f.url, "chainId" to f.chainId, "address" to f.address))
    }
    // Facility by id or by its url / code (Retrofit: the facility itself, no envelope).
    route("GET", "/v2/enduser/facility/detail") { r ->
        r.user ?: return@route unauthorized
        val f = r.query("facilityId")?.let { state.facilities[it] }
            ?: r.query("facilityUrl")?.let { state.byCode(it) }
            ?: return@route error(404, "No facility has this code")
        BackendServer.Answer(200, facilityJson(f))
    }
    route("GET", "/v2/enduser/facility/GeoSearch") { r ->
        val lat = r.query("latitude")?.toDoubleOrNull() ?: return@route error(400, "latitude is required")
        val lon = r.query("longitude")?.toDoubleOrNull() ?: return@route error(400, "longitude is required")
        val radius = r.query("radius")?.toDoubleOrNull() ?: 5000.0
        data(state.facilities.values
            .map { it to distanceMetres(lat, lon, it.latitude, it.longitude) }
            .filter { it.second <= radius }
            .sortedBy { it.second }
            .map { geoJson(it.first, it.second) })
    }
    route("GET", "/v2/enduser/chain/GeoFacilities") { r ->
        val chainId = r.query("chainId").orEmpty()
        if (chainId !in state.chains) return@route error(404, "Chain not found")
        data(state.facilities.values.filter { it.chainId == chainId }.map { geoJson(it, null) })
    }
    route("GET", "/v2/enduser/chain/Facilities") { r ->
        val chainId = r.query("chainId").orEmpty()
        if (chainId !in state.chains) return@route error(404, "Chain not found")
        data(state.facilities.values.filter { it.chainId == chainId }
            .map { mapOf("facilityId" to it.facilityId, "name" to it.name, "url" to it.url, "address" to it.address) })
    }
    route("GET", "/v2/enduser/facility/Features") { r -> facility(r)?.let { data(it.features.orEmpty()) } ?: notFound }
    route("GET", "/v2/enduser/facility/Details") { r ->
        val f = facility(r) ?: return@route notFound
        data(mapOf("facilityId" to f.facilityId, "name" to f.name, "address" to f.address, "phoneNumber" to f.phoneNumber,
            "openingHours" to f.openingHours))
    }
    route("GET", "/v2/enduser/facility/Items") { r -> facility(r)?.let { data(it.areas.orEmpty()) } ?: notFound }
    route("GET", "/v2/enduser/facility/List") { r ->
        facility(r)?.let { f -> data(f.areas.orEmpty().map { mapOf("id" to it.id, "name" to it.name) }) } ?: notFound
    }
    route("GET", "/v2/enduser/staff/Detail") { r ->
        val staffId = r.query("staffId")
        state.facilities.values.firstNotNullOfOrNull { f ->
            f.staff?.firstOrNull { it.id == staffId }?.let { mapOf("id" to it.id, "name" to it.name, "role" to it.role, "facilityId" to f.facilityId) }
        }?.let { data(it) } ?: error(404, "Staff member not found")
    }
    route("GET", "/v2/enduser/facility/ClientSecret") { r ->
        val f = facility(r) ?: return@route notFound
        val clientId = r.query("clientId")
        val secret = f.clients?.get(clientId) ?: return@route error(404, "Unknown client")
        data(mapOf("clientId" to clientId, "clientSecret" to secret))
    }
    route("GET", "/v2/enduser/facilityuser/Permissions") { r ->
        val user = r.user ?: return@route unauthorized
        val f = facility(r) ?: return@route notFound
        data(state.permissions[user.userId to f.facilityId].orEmpty().sorted())
    }
    route("GET", "/v2/enduser/facilityuser/UserData") { r ->
        val user = r.user ?: return@route unauthorized
        val f = facility(r) ?: return@route notFound
        if (f.facilityId !in user.facilities) return@route error(403, "Not a member of this facility")
        data(mapOf("properties" to mapOf("userId" to user.userId, "email" to user.email, "name" to user.name),
            "cloudId" to user.userId))
    }
    // Membership detail (Retrofit, raw): 400 answers carry a list of errors.
    route("GET", "/v2/enduser/facilityuser/Detail") { r ->
        val user = r.user ?: return@route BackendServer.Answer(401, listOf(mapOf("message" to "Not signed in")))
        val f = facility(r) ?: return@route BackendServer.Answer(400, listOf(mapOf("message" to "Facility not found")))
        // A membership counts only while the facility lists the user; without a contract the user has just joined.
        val m = membership(user.userId, f.facilityId)?.takeIf { f.facilityId in user.facilities }
        val status = m?.status ?: if (f.facilityId in user.facilities) "Joined" else "None"
        BackendServer.Answer(200, mapOf("facilityId" to f.facilityId, "membershipId" to m?.membershipId, "membershipStatus" to status,
            "membershipName" to m?.name, "expirationDate" to m?.expirationDate))
    }
    // The consents the user gave at the facilities of the same chain as the one asked about.
    route("GET", "/v2/enduser/facilityuser/PrivacyPolicy") { r ->
        val user = r.user ?: return@route unauthorized
        val f = facility(r) ?: return@route notFound
        val sameChain = user.facilities.filter { it == f.facilityId || (f.chainId != null && state.facilities[it]?.chainId == f.chainId) }
        data(mapOf("items" to sameChain.map { mapOf("facilityId" to it, "accepted" to state.consents[user.userId to it]) }))
    }
    fun join(user: BackendServer.User, facilityId: String, privacy: JsonObject?) {
        if (facilityId !in user.facilities) user.facilities += facilityId
        privacy?.entrySet()?.forEach { (id, accepted) -> state.consents[user.userId to id] = accepted.asBoolean }
    }
    route("POST", "/v2/enduser/facilityuser/Join") { r ->
        val user = r.user ?: return@route unauthorized
        val f = r.body.get("facilityId")?.asString?.let { state.facilities[it] } ?: return@route notFound
        if (f.isClosed) return@route error(400, "This facility is closed")
        join(user, f.facilityId, r.body.getAsJsonObject("privacySettings"))
        data(true)
    }
    route("POST", "/v2/enduser/facilityuser/Leave") { r ->
        val user = r.user ?: return@route unauthorized
        val facilityId = r.body.get("facilityId")?.asString.orEmpty()
        if (!user.facilities.remove(facilityId)) return@route error(400, "Not a member of this facility")
        if (r.body.get("deleteData")?.asBoolean == true) {
            state.barcodes.remove(user.userId to facilityId)
            state.consents.remove(user.userId to facilityId)
        }
        data(true)
    }
    route("POST", "/v2/enduser/facilityuser/JoinByEquipmentQrCode") { r ->
        val user = r.user ?: return@route unauthorized
        val eq = r.body.get("qrCode")?.asString?.let { state.equipment[it] } ?: return@route error(404, "Unknown QR code")
        val f = state.facilities.getValue(eq.facilityId)
        join(user, f.facilityId, null)
        data(mapOf("equipmentId" to eq.equipmentId, "facilityId" to f.facilityId, "facilityName" to f.name))
    }
    // Membership barcode (Retrofit, raw).
    route("GET", "/v2/enduser/barcode/GetBarcode") { r ->
        val user = r.user ?: return@route unauthorized
        val f = facility(r) ?: return@route notFound
        if (f.facilityId !in user.facilities) return@route error(403, "Not a member of this facility")
        val key = user.userId to f.facilityId
        var generated = false
        val barcode = state.barcodes[key] ?: if (r.query("createInCaseOfMissingBarcode") == "true") {
            generated = true
            state.newBarcode().also { state.barcodes[key] = it }
        } else return@route error(404, "No barcode")
        BackendServer.Answer(200, mapOf("facilityId" to f.facilityId, "barcode" to barcode, "isGenerated" to generated))
    }
    route("POST", "/v2/enduser/barcode/SaveBarcode") { r ->
        val user = r.user ?: return@route unauthorized
        val f = r.body.get("facilityId")?.asString?.let { state.facilities[it] } ?: return@route notFound
        if (f.facilityId !in user.facilities) return@route error(403, "Not a member of this facility")
        val barcode = r.body.get("barcode")?.asString?.trim().orEmpty()
        if (barcode.isEmpty() || !barcode.all { it.isLetterOrDigit() }) return@route error(400, "Invalid barcode")
        val owner = state.barcodes.entries.firstOrNull { it.key.second == f.facilityId && it.value == barcode }?.key?.first
        if (owner != null && owner != user.userId) return@route error(409, "Barcode already in use")
        state.barcodes[user.userId to f.facilityId] = barcode
        BackendServer.Answer(200, emptyMap<String, Any>())
    }
    // Companion app: the link of the user's facility that moved to it, and one-time sign-in tokens.
    route("GET", "/v2/enduser/facility/GetTgAppAccessLink") { r ->
        val user = r.user ?: return@route unauthorized
        val f = user.facilities.mapNotNull { state.facilities[it] }.firstOrNull { it.isTgAppMigrated && it.tgAppLink != null }
            ?: return@route error(404, "None of your facilities uses the companion app")
        BackendServer.Answer(200, mapOf("url" to f.tgAppLink))
    }
    route("GET", "/v2/enduser/authentication/OneTimeToken") { r ->
        val user = r.user ?: return@route unauthorized
        val type = r.query("OneTimeTokenType") ?: return@route error(400, "OneTimeTokenType is required")
        val token = UUID.randomUUID().toString()
        state.oneTimeTokens[token] = user.userId to type
        BackendServer.Answer(200, mapOf("token" to token, "tokenType" to type))
    }
}
