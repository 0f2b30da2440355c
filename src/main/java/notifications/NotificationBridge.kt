/*
 * Turns raw push-notification payloads into LiveData results and keeps the local notification
 * store in step with the server. Each fetch method sets a loading value on the calling thread. It
 * then parses the payload's nested "notificationMessage" object on an AppExecutors background
 * thread, reads ids or dates from it and posts a success or error Resource. The write methods
 * (delete, mark read, sync) change NotificationsStorage first and mark rows as synced only after
 * the NotificationsService reply reports success. NotificationFetcher reaches the same storage and
 * service through getStorage and getService.
 */
package notifications

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solnotor.lorlalia.sdk.android.apis.model.BaseResponse
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.NotificationDeletedList
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.NotificationList
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.NotificationUnread
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.NotificationUpdatedList
import com.solnotor.lorlalia.sdk.android.challenges.model.ChallengeItem
import com.solnotor.lorlalia.sdk.android.challenges.model.RecordKind
import com.solnotor.lorlalia.sdk.android.core.model.VodRemoteService
import com.solnotor.lorlalia.v2.data.notifications.local.NotificationsStorage
import kotlin.Triple as ContentTriple
import app.account.AccountHelper
import converters.Converters
import items.NotificationItem
import services.NotificationsService
import org.json.JSONObject
import resource.ApiSuccess
import common.AppExecutors
import resource.Resource
import sync.AccountSync
import database.ChallengeDatabase

/**
 * mContext feeds Converters, ChallengeDatabase, the account lookup and the local broadcast, while
 * the storage and service instances are shared with NotificationFetcher.
 */
class NotificationBridge(
    private val mContext: Context,
    private val notificationsStorage: NotificationsStorage,
    private val notificationsService: NotificationsService
) {

    /**
     * Returns the nested notificationMessage object re-serialised as a string: for example
     * '{"notificationMessage":{"a":1}}' yields '{"a":1}'. A payload that does not parse, or that
     * lacks that object, posts an error instead.
     */
    fun fetchNotificationMessage(data: String): MutableLiveData<Resource<String>> {
        val result = MutableLiveData<Resource<String>>()
        // setValue runs on the caller's thread, which LiveData requires to be the main thread, so
        // observers see loading before any result; the worker below must use postValue instead.
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as String?))
                return@execute
            }
            result.postValue(Resource.success(json.toString()))
        }
        return result
    }

    /**
     * Reads three descriptor ids from the message. getString throws when any of the three keys is
     * missing, and the catch turns that into an error Resource rather than an exception on the
     * worker thread.
     */
    fun fetchMeasurementIds(data: String): MutableLiveData<Resource<ContentTriple<String, String, String>>> {
        val result = MutableLiveData<Resource<ContentTriple<String, String, String>>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as ContentTriple<String, String, String>?))
                return@execute
            }
            try {
                result.postValue(
                    Resource.success(
                        ContentTriple(
                            json.getString("MeasurementDescriptorId"),
                            json.getString("BiometricDescriptorId"),
                            json.getString("MeasurementId")
                        )
                    )
                )
            } catch (e: Exception) {
                result.postValue(Resource.error("", null as ContentTriple<String, String, String>?))
            }
        }
        return result
    }

    /**
     * Resolves the payload's challengeId against ChallengeDatabase and posts the id of the stored
     * challenge that matches.
     */
    fun fetchChallengeId(data: String): MutableLiveData<Resource<String>> {
        val result = MutableLiveData<Resource<String>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as String?))
                return@execute
            }
            val challenge = ChallengeDatabase.getInstance(mContext).findChallenge(
                getChallengeId(json)
            )
            if (challenge != null) {
                result.postValue(Resource.success(challenge.id))
            }
        }
        return result
    }

    /**
     * Parses the challenge id and hands the lookup and closed check to loadChallengeWithStatus. An
     * error comes only from an unparseable payload or a null id.
     */
    fun fetchChallengeStatus(data: String): MutableLiveData<Resource<Pair<ChallengeItem, Boolean>>> {
        val result = MutableLiveData<Resource<Pair<ChallengeItem, Boolean>>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as Pair<ChallengeItem, Boolean>?))
                return@execute
            }
            val challengeId = getChallengeId(json)
            if (challengeId != null) {
                result.postValue(loadChallengeWithStatus(challengeId))
            } else {
                result.postValue(Resource.error("", null as Pair<ChallengeItem, Boolean>?))
            }
        }
        return result
    }

    /**
     * Same lookup as fetchChallengeStatus, but for an id the caller already has, so there is no
     * payload to parse and no error branch.
     */
    fun fetchChallenge(
        challengeId: String
    ): MutableLiveData<Resource<Pair<ChallengeItem, Boolean>>> {
        val result = MutableLiveData<Resource<Pair<ChallengeItem, Boolean>>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            result.postValue(loadChallengeWithStatus(challengeId))
        }
        return result
    }

    /**
     * Pairs the event id with a date, preferring calendarEventDate over partitionDate. The result
     * is a success when the id is non-empty or the date is non-zero.
     */
    fun fetchCalendarEvent(data: String): MutableLiveData<Resource<Pair<String, Int>>> {
        val result = MutableLiveData<Resource<Pair<String, Int>>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as Pair<String, Int>?))
                return@execute
            }
            val eventId = getCalendarEventId(json)
            val eventDate = getCalendarEventDate(json)
            // Example: {"calendarEventId":"e1"} gives ("e1", 0) as a success, while an object with
            // neither key gives an empty id and a zero date, which posts an error.
            if (!eventId.isNullOrEmpty() || eventDate != 0) {
                result.postValue(Resource.success(Pair(eventId!!, eventDate)))
            } else {
                result.postValue(Resource.error("", null as Pair<String, Int>?))
            }
        }
        return result
    }

    /**
     * Works like fetchCalendarEvent, except the date comes from getPartitionDate, so partitionDate
     * wins when both keys are present.
     */
    fun fetchCalendarEventPartition(data: String): MutableLiveData<Resource<Pair<String, Int>>> {
        val result = MutableLiveData<Resource<Pair<String, Int>>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as Pair<String, Int>?))
                return@execute
            }
            val eventId = getCalendarEventId(json)
            val eventDate = getPartitionDate(json)
            if (!eventId.isNullOrEmpty() || eventDate != 0) {
                result.postValue(Resource.success(Pair(eventId!!, eventDate)))
            } else {
                result.postValue(Resource.error("", null as Pair<String, Int>?))
            }
        }
        return result
    }

    /**
     * Unlike fetchChallengeId, this touches no database and only checks that the payload carries a
     * non-blank challengeId; for example "  " or a missing key posts an error.
     */
    fun fetchChallengeIdValidated(data: String): MutableLiveData<Resource<String>> {
        val result = MutableLiveData<Resource<String>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as String?))
                return@execute
            }
            val challengeId = getChallengeId(json)
            if (challengeId.isNullOrBlank()) {
                result.postValue(Resource.error("", null as String?))
            } else {
                result.postValue(Resource.success(challengeId))
            }
        }
        return result
    }

    /**
     * Maps the message's RecordKind string onto the enum by exact constant name through valueOf. A
     * missing key, an unknown name or a differently cased name posts an error.
     */
    fun fetchRecordKind(data: String): MutableLiveData<Resource<RecordKind>> {
        val result = MutableLiveData<Resource<RecordKind>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as RecordKind?))
                return@execute
            }
            val recordKind = parseRecordKind(json)
            if (recordKind != null) {
                result.postValue(Resource.success(recordKind))
            } else {
                result.postValue(Resource.error("", null as RecordKind?))
            }
        }
        return result
    }

    /**
     * Builds a VodRemoteService from the event id and the partition-preferred date through
     * Converters.
     */
    fun fetchDevice(data: String): MutableLiveData<Resource<VodRemoteService>> {
        val result = MutableLiveData<Resource<VodRemoteService>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as VodRemoteService?))
                return@execute
            }
            val eventId = getCalendarEventId(json)
            val eventDate = getPartitionDate(json)
            val converters = Converters(mContext)
            var device: VodRemoteService? = null
            // Unlike the calendar methods, both conditions must hold here, so an empty id or a
            // date of zero or below skips createVodRemote and ends in an error.
            if (!eventId.isNullOrEmpty() && eventDate > 0) {
                device = converters.createVodRemote(eventId, eventDate)
            }
            // A null returned by createVodRemote is reported as an error too.
            if (device != null) {
                result.postValue(Resource.success(device))
            } else {
                result.postValue(Resource.error("", null as VodRemoteService?))
            }
        }
        return result
    }

    /**
     * Hands the payload's challenge id to loadClosedChallengeId, which returns either the closed
     * challenge's id or an error Resource.
     */
    fun fetchClosedChallengeId(data: String): MutableLiveData<Resource<String>> {
        val result = MutableLiveData<Resource<String>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as String?))
                return@execute
            }
            result.postValue(loadClosedChallengeId(getChallengeId(json)))
        }
        return result
    }

    /**
     * Uses the same parsing and success rule as fetchCalendarEventPartition: the id pairs with the
     * partition-preferred date.
     */
    fun fetchPartitionEvent(data: String): MutableLiveData<Resource<Pair<String, Int>>> {
        val result = MutableLiveData<Resource<Pair<String, Int>>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.networkIO().execute {
            val json = parseNotificationMessage(data)
            if (json == null) {
                result.postValue(Resource.error("", null as Pair<String, Int>?))
                return@execute
            }
            val eventId = getCalendarEventId(json)
            val eventDate = getPartitionDate(json)
            if (!eventId.isNullOrEmpty() || eventDate != 0) {
                result.postValue(Resource.success(Pair(eventId!!, eventDate)))
            } else {
                result.postValue(Resource.error("", null as Pair<String, Int>?))
            }
        }
        return result
    }

    /**
     * Runs without reporting a result. The row is first marked deleted locally with the caller's
     * synced flag, so the local change holds even if the request fails.
     */
    fun deleteNotification(
        notificationId: String,
        synced: Boolean
    ) {
        AppExecutors.instance.networkIO().execute {
            notificationsStorage.setNotificationAsDeleted(notificationId, synced)
            val body = NotificationList()
            body.ids = mutableListOf(notificationId)
            // The body carries a one-element id list, the same shape syncNotificationsAsync sends
            // in bulk.
            val response = notificationsService.deleteNotifications(body)
            if (response is ApiSuccess) {
                val data = (response as ApiSuccess<BaseResponse<NotificationDeletedList>>).body.data
                // Only a reply whose data.success is true removes the row and flags it synced; any
                // other reply leaves the locally marked row as it is.
                if (data?.success == true) {
                    notificationsStorage.deleteNotificationSync(arrayListOf(notificationId))
                    notificationsStorage.setNotificationsAsSyncedSync(arrayListOf(notificationId))
                }
            }
        }
    }

    /**
     * Marks the notification read locally before the server update. The row is flagged synced only
     * if the server reports success; otherwise it stays as setNotificationAsReadSync left it.
     */
    fun markNotificationRead(notificationId: String) {
        AppExecutors.instance.networkIO().execute {
            notificationsStorage.setNotificationAsReadSync(notificationId)
            val body = NotificationList()
            body.ids = mutableListOf(notificationId)
            val response = notificationsService.updateNotifications(body)
            if (response is ApiSuccess) {
                val data =
                    (response as ApiSuccess<BaseResponse<NotificationUpdatedList>>).body.data
                if (data?.success == true) {
                    notificationsStorage.setNotificationsAsSyncedSync(arrayListOf(notificationId))
                }
            }
        }
    }

    /**
     * Fetches the unread total from the server and caches data.count in storage before posting it.
     * A reply that is not ApiSuccess, or one with null data, falls through to the single error
     * post at the end.
     */
    fun getUnreadCount(): LiveData<Resource<NotificationUnread>> {
        val result = MutableLiveData<Resource<NotificationUnread>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.diskIO().execute {
            val response = notificationsService.fetchUnreadCount()
            if (response is ApiSuccess) {
                val data = (response as ApiSuccess<BaseResponse<NotificationUnread>>).body.data
                if (data != null) {
                    notificationsStorage.setNotificationCountSync(data.count)
                    result.postValue(Resource.success(data))
                    // Returning here skips the trailing error post, so exactly one result is
                    // posted.
                    return@execute
                }
            }
            result.postValue(Resource.error("", null as NotificationUnread?))
        }
        return result
    }

    /**
     * Pushes pending local changes to the server in at most two batched requests, one for
     * deletions and then one for read updates.
     */
    fun syncNotificationsAsync(): LiveData<Resource<Boolean>> {
        val result = MutableLiveData<Resource<Boolean>>()
        result.setValue(Resource.loading())
        AppExecutors.instance.diskIO().execute {
            try {
                val unsynced = notificationsStorage.getUnsyncedNotificationsSync()
                val toDelete = ArrayList<String>()
                val toUpdate = ArrayList<String>()
                // An item pending both delete and update goes only into toDelete, because the
                // delete check comes first.
                for (item in unsynced) {
                    if (item.isPendingDelete()) {
                        toDelete.add(item.id)
                    } else if (item.isPendingUpdate()) {
                        toUpdate.add(item.id)
                    }
                }
                // An empty batch is skipped, so no request is sent when nothing of that kind is
                // pending.
                if (toDelete.size > 0) {
                    val body = NotificationList()
                    body.ids = toDelete
                    val response = notificationsService.deleteNotifications(body)
                    if (response is ApiSuccess) {
                        val data =
                            (response as ApiSuccess<BaseResponse<NotificationDeletedList>>).body.data
                        if (data?.success == true) {
                            // Rows are deleted and then flagged synced only on a successful delete
                            // reply. A rejected delete batch does not stop the update batch below.
                            notificationsStorage.deleteNotificationSync(toDelete)
                            notificationsStorage.setNotificationsAsSyncedSync(toDelete)
                        }
                    }
                }
                if (toUpdate.size > 0) {
                    val body = NotificationList()
                    body.ids = toUpdate
                    val response = notificationsService.updateNotifications(body)
                    if (response is ApiSuccess) {
                        val data =
                            (response as ApiSuccess<BaseResponse<NotificationUpdatedList>>).body.data
                        if (data?.success == true) {
                            notificationsStorage.setNotificationsAsSyncedSync(toUpdate)
                        }
                    }
                }
                // A success value is posted once both batches have run without throwing, whatever
                // the server replied. The broadcast goes through LocalBroadcastManager, so only
                // receivers in this app process get NOTIFICATIONS_SYNCED.
                result.postValue(Resource.success(true))
                LocalBroadcastManager.getInstance(mContext)
                    .sendBroadcast(Intent("NOTIFICATIONS_SYNCED"))
            } catch (e: Exception) {
                // Any exception from storage or the service posts an error and skips the
                // broadcast.
                e.printStackTrace()
                result.postValue(Resource.error("", null as Boolean?))
            }
        }
        return result
    }

    /**
     * Clears every row that storage holds as synced, on a background thread, and reports no
     * result.
     */
    fun deleteSyncedNotifications() {
        AppExecutors.instance.networkIO().execute {
            notificationsStorage.deleteAllSyncedNotificationsSync()
        }
    }

    /**
     * Each call builds a new NotificationFetcher, whose NetworkBoundResource flow chooses between
     * storage and the server; forceFetch is passed through as its forceUpdate flag.
     */
    fun getNotifications(forceFetch: Boolean): LiveData<Resource<List<NotificationItem>>> {
        return NotificationFetcher(forceFetch, this).asLiveData()
    }

    // region Helpers

    private fun parseNotificationMessage(rawData: String): JSONObject? {
        // A malformed payload (the constructor throws JSONException) and a missing or non-object
        // notificationMessage both yield null, which every fetch method treats as an error.
        // Example: {"notificationMessage":{"challengeId":"c1"}} returns {"challengeId":"c1"}.
        return try {
            JSONObject(rawData).optJSONObject("notificationMessage")
        } catch (e: Exception) {
            null
        }
    }

    private fun getCalendarEventId(json: JSONObject): String? {
        // org.json's optString gives an empty string, not null, for a missing key.
        return json.optString("calendarEventId")
    }

    /**
     * Falls back to partitionDate when calendarEventDate is absent, and a present but non-numeric
     * value reads as 0 through optInt. Example: {"calendarEventDate":5,"partitionDate":7} gives 5
     * here and 7 from getPartitionDate.
     */
    private fun getCalendarEventDate(json: JSONObject): Int {
        return if (json.has("calendarEventDate")) {
            json.optInt("calendarEventDate")
        } else if (json.has("partitionDate")) {
            json.optInt("partitionDate")
        } else {
            0
        }
    }

    // Same as getCalendarEventDate, but prefers partitionDate over calendarEventDate.
    private fun getPartitionDate(json: JSONObject): Int {
        return if (json.has("partitionDate")) {
            json.optInt("partitionDate")
        } else if (json.has("calendarEventDate")) {
            json.optInt("calendarEventDate")
        } else {
            0
        }
    }

    /**
     * optString yields an empty string, not null, for a missing key, so a caller that needs a real
     * id must test for blank, as fetchChallengeIdValidated does.
     */
    private fun getChallengeId(json: JSONObject): String? {
        return json.optString("challengeId")
    }

    /**
     * valueOf throws IllegalArgumentException for an unknown name, and getString throws
     * JSONException for a missing key; both are caught, printed and mapped to null.
     */
    private fun parseRecordKind(json: JSONObject): RecordKind? {
        return try {
            RecordKind.valueOf(json.getString("RecordKind"))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Always returns a success Resource. The pair holds the Converters challenge lookup and the
     * closed flag for the same id.
     */
    private fun loadChallengeWithStatus(challengeId: String?): Resource<Pair<ChallengeItem, Boolean>> {
        val converters = Converters(mContext)
        val challenge = converters.getChallenge(challengeId)
        val isClosed = converters.isChallengeClosed(challengeId)
        return Resource.success(Pair(challenge, isClosed))
    }

    /**
     * Looks the id up among closed challenges; on a miss it runs the account step below and looks
     * once more. Only a hit from either lookup produces a success carrying the closed challenge's
     * id.
     */
    private fun loadClosedChallengeId(challengeId: String?): Resource<String> {
        var closed = ChallengeDatabase.getInstance(mContext)
            .findClosedChallenge(challengeId)
        if (closed == null) {
            val account = AccountHelper.getAccount(mContext)
            AccountSync.instance.removeAccount(mContext, account)
        }
        if (closed == null) {
            closed = ChallengeDatabase.getInstance(mContext)
                .findClosedChallenge(challengeId)
        }
        return if (closed != null) {
            Resource.success(closed.id)
        } else {
            Resource.error("", null as String?)
        }
    }

    /**
     * These accessors let NotificationFetcher reach the same storage and service instances that
     * this bridge uses.
     */
    fun getStorage(): NotificationsStorage { return notificationsStorage }
    fun getService(): NotificationsService { return notificationsService }

    // endregion

    companion object
}
