/*
 * Builds the app's API clients, each bound to the device account that AccountHelper returns at the
 * moment of the call. The accountId, accountName and account properties are looked up again on
 * every read, so each client gets whichever account exists when it is created. In this class only
 * the training client gets the account name set and then goes through configureClient, which
 * builds the version and device strings and passes them to applyHeaders. Subclasses can override
 * any factory or either header step, and can reuse applyAccountName on clients they build
 * themselves.
 */
package app.api

import app.account.AccountHelper
import android.accounts.Account
import android.content.Context
import android.os.Build
import facility.BookingClient
import facility.CalendarEventClient
import facility.ChainClient
import facility.FacilityClient
import facility.StaffClient
import okhttp3.logging.HttpLoggingInterceptor
import provider.ClientConfigProvider
import com.solnotor.lorlalia.fninefitnesstraining.R
import records.RecordsClient
import request.ApiRequest
import schedules.SchedulesClient
import training.ActivityClient
import training.AppointmentClient
import training.ServiceClient
import java.util.Calendar

open class ClientFactory(
    val context: Context,
    protected val config: AppConfig,
) : ClientConfigProvider {

    /**
     * Values the app supplies at build time: the version name and code are joined into the
     * client-version header, and debug turns on full body logging.
     */
    open class AppConfig(
        val appVersionName: String,
        val appVersionCode: Int,
        val debug: Boolean,
    )

    /**
     * Null when there is no account; otherwise it is looked up from that account through
     * AccountHelper on every read.
     */
    open val accountId: String?
        get() = account?.let { AccountHelper.getAccountId(context, it) }

    open val accountName: String?
        get() = account?.let { AccountHelper.getAccountName(context, it) }

    open val account: Account?
        get() = AccountHelper.getAccount(context)

    /**
     * Reads a string resource and returns null instead of an empty string.
     */
    protected val optionalString: String?
        get() = context.getString(R.string.ui_kit_typeface_font_different)
            .takeUnless { it.isNullOrEmpty() }

    /**
     * A missing account name is sent as an empty string rather than skipped, so the setter is
     * called every time; the same request is returned for chaining.
     */
    protected fun <T : ApiRequest> T.applyAccountName(): T {
        setAccountName(this@ClientFactory.accountName ?: "")
        return this
    }

    /** Sets the account's name and token on a client a subclass builds itself (the content and IoT clients). */
    @JvmName("applyAccountNameTo")
    protected fun <T : ApiRequest> applyAccountName(request: T): T =
        request.applyAccountName().also { it.useAccount(context, account) }

    /** The client that saves a finished training to the user's activities. */
    open fun createTrainingClient(): training.TrainingClient =
        training.TrainingClient(context, AppInstance.getInstance(), null, accountId, account).applyAccountName()
            .also { configureClient(it) }

    /**
     * Passes null as clientConfig, whereas createFacilityClient passes the facility URL in that
     * slot.
     */
    open fun createChainClient(chainId: String?): ChainClient =
        ChainClient(
            context = context,
            instance = AppInstance.getInstance(),
            clientConfig = null,
            chainId = chainId,
            account = account
        )

    open fun createFacilityClient(facilityUrl: String?, facilityId: String?): FacilityClient =
        FacilityClient(
            context = context,
            instance = AppInstance.getInstance(),
            clientConfig = facilityUrl,
            facilityId = facilityId,
            account = account
        )

    open fun createCalendarEventClient(
        requiredFacilityUrl: String?,
        calendarEventId: String?
    ): CalendarEventClient =
        CalendarEventClient(
            context = context,
            instance = AppInstance.getInstance(),
            facilityUrl = requiredFacilityUrl,
            calendarEventId = calendarEventId,
            account = account
        )

    open fun createSchedulesClient(): SchedulesClient =
        SchedulesClient(
            context = context,
            instance = AppInstance.getInstance(),
            credentials = null,
            accountId = accountId,
            account = account
        )

    open fun createStaffClient(staffId: String?): StaffClient =
        StaffClient(
            context = context,
            instance = AppInstance.getInstance(),
            credentials = null,
            staffId = staffId,
            account = account
        )

    /**
     * facilityUrl is passed as credentials and defaults to null, the same value the other
     * factories pass there.
     */
    open fun getTrainingUserClient(facilityUrl: String? = null): ServiceClient =
        ServiceClient(
            context = context,
            instance = AppInstance.getInstance(),
            credentials = facilityUrl,
            accountId = accountId,
            account = account
        )

    /**
     * The caller's id, not the factory's own accountId, is passed as userId.
     */
    open fun createBookingClient(id: String?): BookingClient =
        BookingClient(
            context = context,
            instance = AppInstance.getInstance(),
            credentials = null,
            userId = id,
            account = account
        )

    /**
     * The given id is passed as accountId in place of this factory's accountId property.
     */
    open fun createAppointmentClient(id: String?): AppointmentClient =
        AppointmentClient(
            context = context,
            instance = AppInstance.getInstance(),
            accountId = id,
            account = account
        )

    open fun createRecordsClient(): RecordsClient =
        RecordsClient(
            context = context,
            instance = AppInstance.getInstance(),
            credentials = null,
            accountId = accountId,
            account = account
        )

    open fun createActivityClient(physicalActivityId: String?): ActivityClient =
        ActivityClient(
            context = context,
            instance = AppInstance.getInstance(),
            credentials = null,
            accountId = physicalActivityId,
            account = account
        )

    protected open fun configureClient(client: ApiRequest) {
        // appVersionName "2.1" with appVersionCode 45 gives "2.1.45".
        val version = "${config.appVersionName}.${config.appVersionCode}"
        // Commas in the brand or model become dots because appClientVersion separates its four
        // fields with commas; for example, Build.BRAND "acme" with MODEL "X1,pro" gives
        // "acme_X1.pro" instead of adding a fifth field.
        val device = "${Build.BRAND}_${Build.MODEL}".replace(",", ".")
        // The fields always appear in this order: version, the two resource strings, then device,
        // for example "2.1.45,<api_client>,<api_pos>,acme_X1.pro".
        val appClientVersion =
            "$version,${context.getString(R.string.api_client)}," +
                    "${context.getString(R.string.api_pos)},$device"
        applyHeaders(
            client = client,
            appId = context.getString(R.string.lorlalia_app_id),
            appClient = context.getString(R.string.lorlalia_client),
            appClientVersion = appClientVersion,
            debug = config.debug
        )
    }

    protected open fun applyHeaders(
        client: ApiRequest,
        appId: String,
        appClient: String,
        appClientVersion: String,
        debug: Boolean
    ) {
        client.setAppId(appId)
        client.setAppClient(appClient)
        client.setAppClientVersion(appClientVersion)

        // This is the default time zone's id, such as "Europe/Berlin", read once when the client
        // is configured; a later change of zone does not update this client's header.
        val timeZone = Calendar.getInstance().timeZone.id
        client.addHeader("x-mwapps-tz-olson", timeZone)

        // BODY logs the full requests and responses, including bodies; when debug is false, NONE
        // turns logging off.
        if (debug) {
            client.setLogLevel(HttpLoggingInterceptor.Level.BODY)
        } else {
            client.setLogLevel(HttpLoggingInterceptor.Level.NONE)
        }
    }

}
