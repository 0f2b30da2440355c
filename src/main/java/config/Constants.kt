package config

/** The app's global state: build flags and colours read at start-up, and the facility the user works in. */
object Constants {
    var isCustomApp: Boolean = false
    var primaryColor: Int = 0
    var secondaryColor: Int = 0

    /** True when the build keeps the kit's default colours rather than the gym's. */
    var USE_DEFAULT_COLORS: Boolean = true
    var useCustomTextColor: Boolean = false
    var customTextColor: Int = 0

    /** Custom builds serve one gym: they keep the user to one profile there. */
    val restrictMultipleUsers: Boolean get() = isCustomApp

    fun allowMultipleUsers(): Boolean = !isCustomApp

    @JvmField
    var SELECTED_FACILITY_ID: String = ""
    var facilityId: String? = null
    var facilityName: String? = null

    fun setCurrentFacility(facilityId: String, facilityName: String?) {
        SELECTED_FACILITY_ID = facilityId
        this.facilityId = facilityId
        this.facilityName = facilityName
    }

    /** The chain of the facility the user works in, when it belongs to one ("" otherwise). */
    var SELECTED_FACILITY_CHAIN_ID: String = ""

    fun hasSelectedChain(): Boolean = SELECTED_FACILITY_CHAIN_ID.isNotBlank()

    /** Whether this build may read Samsung Health. */
    var isSHealthSupported: Boolean = true

    /** Whether a user is signed in on the device: kept by AccountHelper as it reads, adds and removes the account. */
    @Volatile
    var loggedIn: Boolean = false

    @JvmStatic
    fun isLoggedIn(): Boolean = loggedIn

    /** A guest looks at a facility ([facilityName] holds its id) without being signed in as its member. */
    @JvmStatic
    fun isGuest(): Boolean = !loggedIn && !facilityName.isNullOrEmpty()

    /** Shows [message] briefly over the screen. */
    @JvmStatic
    fun showMessage(context: android.content.Context, message: String) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show()
    }

    /** True once the user works in a facility. */
    fun hasFacility(): Boolean = SELECTED_FACILITY_ID.isNotBlank()

    /** True when the user's facility belongs to a chain ([chainId]). */
    fun isChain(): Boolean = hasSelectedChain()

    val chainId: String get() = SELECTED_FACILITY_CHAIN_ID
}
