/*
 * Holds the notifications screen's view state and fetches its data by wrapping the notification
 * bridge and the push, facility and calendar repositories. Most load methods return a fresh
 * MediatorLiveData that only subscribes to the bridge's LiveData, while the result lands in one of
 * the shared public fields. The caller therefore observes both the returned LiveData, so the fetch
 * is actually subscribed, and the matching field. The unread refresh chains two bridge fetches and
 * then merges locally stored push notifications. The mark-as-read and delete calls pick a store by
 * source type and then broadcast a count change.
 */
package app.notifications

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.localchanges.LocalChangesManager
import base.BaseViewModel
import com.solnotor.lorlalia.sdk.android.apis.model.notifications.NotificationUnread
import com.solnotor.lorlalia.sdk.android.challenges.model.ChallengeStatus
import com.solnotor.lorlalia.sdk.android.challenges.model.RecordKind
import com.solnotor.lorlalia.sdk.android.core.model.VodRemoteService
import com.solnotor.lorlalia.v2.data.calendar.local.model.CalendarEvent
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.features.notifications.NotificationSourceType
import config.Constants
import items.NotificationItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resource.Resource
import resource.ResultCallback

/**
 * MediatorLiveData only subscribes to its sources while it has an active observer, so a load
 * method's callback never runs if the returned LiveData is not observed, even when only the shared
 * field is used.
 */
class NotificationsViewModel : BaseViewModel() {

    /**
     * Written only by refreshUnreadNotifications: loading first, then either an error with null
     * data or the merged and sorted cloud and push list.
     */
    val notifications = MediatorLiveData<Resource<List<NotificationItem>>>()
    /**
     * Shared by loadChallengeStatuses and loadChallengeStatusesById through
     * mergeChallengeStatuses, so observers cannot tell which of the two produced a value.
     */
    val challengeStatuses = MutableLiveData<Resource<Pair<ChallengeStatus, Boolean>>>()
    /**
     * Receives the validated challenge id from loadReadStatus, not an id from
     * setNotificationAsDeleted.
     */
    val deletedNotificationId = MutableLiveData<Resource<String>>()
    /**
     * Receives the closed challenge id fetched by loadMarkedNotification.
     */
    val markedId = MutableLiveData<Resource<String>>()
    /**
     * Receives the challenge id fetched by loadStatusDetail.
     */
    val readId = MutableLiveData<Resource<String>>()
    /**
     * Receives the device fetched by loadDeviceById.
     */
    val selectedFacility = MutableLiveData<Resource<VodRemoteService>>()
    val calendarEvent = MutableLiveData<Resource<CalendarEvent>>()
    /**
     * Receives the calendar event partition pair from loadNotificationCounts, including error
     * results that carry any partial pair.
     */
    val notificationCounts = MutableLiveData<Resource<Pair<String, Int>>>()
    /**
     * Receives the partition event pair from loadNotificationCountById, with the same error
     * handling as notificationCounts.
     */
    val challengeCounts = MutableLiveData<Resource<Pair<String, Int>>>()
    val recordKind = MutableLiveData<Resource<RecordKind>>()
    /**
     * Receives the notification message text from loadNotificationDetail.
     */
    val fetchedId = MutableLiveData<Resource<String>>()
    /**
     * Set only through setPushNotificationId.
     */
    val pushNotificationId = MutableLiveData<Resource<String>>()

    /**
     * Subscribes the given mediator to one status source and forwards the first success into
     * challengeStatuses. The returned mediator itself is never given a value. It exists only to be
     * observed so that the source becomes active.
     */
    private fun mergeChallengeStatuses(
        result: MediatorLiveData<Resource<Pair<ChallengeStatus, Boolean>>>,
        liveData: MutableLiveData<Resource<Pair<ChallengeStatus, Boolean>>>
    ): MediatorLiveData<Resource<Pair<ChallengeStatus, Boolean>>> {
        result.addSource(liveData, object : ResultCallback<Pair<ChallengeStatus, Boolean>>() {
            public override fun onSuccess(data: Pair<ChallengeStatus, Boolean>) {
                // Removing the source first stops any later emission from the same bridge LiveData
                // from being forwarded again.
                result.removeSource(liveData)
                challengeStatuses.postValue(Resource.success(data))
            }
        })
        return result
    }

    /**
     * Runs two steps in order. It first reads the unread count, then fetches the notification
     * list, then appends local push notifications and sorts them. Each step adds its own source
     * only after the previous one succeeded, and removes it once it reports. The groupResults flag
     * is passed unchanged to the bridge's list fetch.
     */
    fun refreshUnreadNotifications(context: Context, groupResults: Boolean) {
        val unreadSource: LiveData<Resource<NotificationUnread>> = getNotificationBridge(context).getUnreadCount()
        // setValue rather than postValue, so observers see loading right away; this requires the
        // call to come from the main thread.
        notifications.setValue(Resource.loading())
        notifications.addSource(unreadSource, object : ResultCallback<NotificationUnread>() {
            public override fun onError(notificationUnread: NotificationUnread?, message: String) {
                notifications.removeSource(unreadSource)
                notifications.postValue(Resource.error(message, null))
            }

            public override fun onSuccess(data: NotificationUnread) {
                notifications.removeSource(unreadSource)
                // Only a missing count clears the synced notifications. A count of 0 is not null,
                // so it keeps them and goes on to fetch as usual.
                if (data.count == null) getNotificationBridge(context).deleteSyncedNotifications()
                val fetchSource: LiveData<Resource<List<NotificationItem>>> =
                    getNotificationBridge(context).getNotifications(groupResults)
                notifications.addSource(
                    fetchSource,
                    object : ResultCallback<List<NotificationItem>>() {
                        public override fun onError(
                            notificationItems: List<NotificationItem>?,
                            message: String
                        ) {
                            notifications.removeSource(fetchSource)
                            notifications.postValue(Resource.error(message, null))
                        }

                        public override fun onSuccess(data: List<NotificationItem>) {
                            notifications.removeSource(fetchSource)
                            // The push repository is read off the main thread in a new IO scope,
                            // which is why the result is delivered with postValue instead of
                            // setValue.
                            CoroutineScope(Dispatchers.IO).launch() {
                                val pushNotificationItems: List<NotificationItem> =
                                    getPushNotificationRepository(context).getAll()
                                        .map { NotificationConverters.toItem(it) }
                                // The cloud list is copied so the push items can be appended. For
                                // example, cloud items stamped 100 and 200 plus a push item
                                // stamped 300 end up ordered 300, 200, 100.
                                val items: MutableList<NotificationItem> = data.toMutableList()
                                items.addAll(pushNotificationItems)
                                // newest first
                                items.sortByDescending { it.timeStamp() }
                                notifications.postValue(Resource.success(items))
                            }
                        }
                    })
            }
        })
    }

    /**
     * Returns the repository's LiveData directly, with no mediator and no shared field. forceFetch
     * defaults to false and is passed through unchanged.
     */
    fun loadFacilityProfile(
        context: Context,
        forceFetch: Boolean = false
    ): LiveData<Resource<FacilityPublicProfile>> {
        return getFacilityProfileRepository(context).getFacilityProfile(forceFetch)
    }

    /**
     * The fetched message text goes to fetchedId, and the returned mediator stays empty.
     */
    fun loadNotificationDetail(context: Context, data: String): LiveData<Resource<String>> {
        val memoryDetail = MediatorLiveData<Resource<String>>()
        val messageSource: LiveData<Resource<String>> =
            getNotificationBridge(context).fetchNotificationMessage(data)
        memoryDetail.addSource(messageSource, object : ResultCallback<String>() {
            public override fun onError(messages: String?, message: String) {
                memoryDetail.removeSource(messageSource)
                // Unlike the unread refresh, the error keeps whatever message data the bridge
                // supplied alongside the error text.
                fetchedId.setValue(Resource.error(message, messages))
            }

            public override fun onSuccess(messages: String) {
                memoryDetail.removeSource(messageSource)
                fetchedId.postValue(Resource.success(messages))
            }
        })
        return memoryDetail
    }

    /**
     * Unlike the other load methods, the result, success or error, is set on the returned mediator
     * itself, so observing that LiveData is enough to receive it.
     */
    fun loadChallengeInfo(context: Context, data: String): LiveData<Resource<Triple<String, String, String>>> {
        val infoSource: MediatorLiveData<Resource<Triple<String, String, String>>> = MediatorLiveData()
        val record: LiveData<Resource<Triple<String, String, String>>> =
            getNotificationBridge(context).fetchMeasurementIds(data)
        infoSource.addSource(record, object : ResultCallback<Triple<String, String, String>>() {
            override fun onError(records: Triple<String, String, String>?, message: String) {
                infoSource.removeSource(record)
                infoSource.setValue(Resource.error(message, records))
            }

            override fun onSuccess(records: Triple<String, String, String>) {
                infoSource.removeSource(record)
                infoSource.setValue(Resource.success(records))
            }
        })
        return infoSource
    }

    /**
     * Only success is handled here. The success value goes to readId.
     */
    fun loadStatusDetail(context: Context, data: String): LiveData<Resource<String>> {
        val detailSource = MediatorLiveData<Resource<String>>()
        val itemDetail: LiveData<Resource<String>> = getNotificationBridge(context).fetchChallengeId(data)
        detailSource.addSource(itemDetail, object : ResultCallback<String>() {
            public override fun onSuccess(detail: String) {
                detailSource.removeSource(itemDetail)
                readId.postValue(Resource.success(detail))
            }
        })
        return detailSource
    }

    /**
     * Looks up the challenge status from the notification data string, then reports into
     * challengeStatuses.
     */
    fun loadChallengeStatuses(context: Context, data: String): LiveData<Resource<Pair<ChallengeStatus, Boolean>>> {
        return mergeChallengeStatuses(
            MediatorLiveData(),
            getNotificationBridge(context).fetchChallengeStatus(data)
        )
    }

    /**
     * Same as loadChallengeStatuses but looks the challenge up by its id.
     */
    fun loadChallengeStatusesById(context: Context, challengeId: String): LiveData<Resource<Pair<ChallengeStatus, Boolean>>> {
        return mergeChallengeStatuses(
            MediatorLiveData(),
            getNotificationBridge(context).fetchChallenge(challengeId)
        )
    }

    /**
     * Resolves the notification data to a pair, then loads that calendar event from the
     * repository. The event is posted to calendarEvent, while the returned mediator only keeps
     * both sources subscribed.
     */
    fun loadCalendarEvent(context: Context, data: String): LiveData<Resource<Pair<String, Int>>> {
        val eventSource: MediatorLiveData<Resource<Pair<String, Int>>> = MediatorLiveData()
        val eventId: LiveData<Resource<Pair<String, Int>>> =
            getNotificationBridge(context).fetchCalendarEvent(data)
        eventSource.addSource(
            eventId,
            object : ResultCallback<Pair<String, Int>>() {
                public override fun onSuccess(eventIds: Pair<String, Int>) {
                    // The facility is always Constants.SELECTED_FACILITY_ID. The pair's first and
                    // second values are passed as the next two arguments, and the cache is never
                    // bypassed.
                    val eventRepositorySource: LiveData<Resource<CalendarEvent>> =
                        getCalendarEventRepository(context).getCalendarEvent(
                            Constants.SELECTED_FACILITY_ID,
                            eventIds.first, eventIds.second, forceFetch = false
                        )
                    // Neither this source nor the first one is removed, so each further success
                    // from either stays forwarded while the mediator is observed. Each new pair
                    // from the first source adds another repository source.
                    eventSource.addSource(
                        eventRepositorySource,
                        object : ResultCallback<CalendarEvent>() {
                            public override fun onSuccess(event: CalendarEvent) {
                                calendarEvent.postValue(Resource.success(event))
                            }
                        })
                }
            })
        return eventSource
    }

    /**
     * Resolves the calendar event partition for the data string into notificationCounts. Both
     * outcomes remove the source, so at most one value is forwarded.
     */
    fun loadNotificationCounts(
        context: Context,
        data: String
    ): LiveData<Resource<Pair<String, Int>>> {
        val facilitySource = MediatorLiveData<Resource<Pair<String, Int>>>()
        val facilityEvent: LiveData<Resource<Pair<String, Int>>> =
            getNotificationBridge(context).fetchCalendarEventPartition(data)
        facilitySource.addSource(
            facilityEvent,
            object : ResultCallback<Pair<String, Int>>() {
                public override fun onError(facilityId: Pair<String, Int>?, message: String) {
                    facilitySource.removeSource(facilityEvent)
                    notificationCounts.setValue(Resource.error(message, facilityId))
                }

                public override fun onSuccess(facilityId: Pair<String, Int>) {
                    facilitySource.removeSource(facilityEvent)
                    notificationCounts.postValue(Resource.success(facilityId))
                }
            })
        return facilitySource
    }

    /**
     * Only success is handled. The validated challenge id is posted to deletedNotificationId.
     */
    fun loadReadStatus(context: Context, data: String): LiveData<Resource<String>> {
        val challengeSource = MediatorLiveData<Resource<String>>()
        val challengeId: LiveData<Resource<String>> = getNotificationBridge(context).fetchChallengeIdValidated(data)
        challengeSource.addSource(challengeId, object : ResultCallback<String>() {
            public override fun onSuccess(validatedId: String) {
                challengeSource.removeSource(challengeId)
                deletedNotificationId.postValue(Resource.success(validatedId))
            }
        })
        return challengeSource
    }

    /**
     * Both outcomes use setValue, which is valid here because MediatorLiveData delivers source
     * changes on the main thread.
     */
    fun loadFacilityById(context: Context, data: String): LiveData<Resource<RecordKind>> {
        val facilityLiveData: MediatorLiveData<Resource<RecordKind>> = MediatorLiveData()
        val recordKindSource: LiveData<Resource<RecordKind>> =
            getNotificationBridge(context).fetchRecordKind(data)
        facilityLiveData.addSource(recordKindSource, object : ResultCallback<RecordKind>() {
            public override fun onError(records: RecordKind?, message: String) {
                facilityLiveData.removeSource(recordKindSource)
                recordKind.setValue(Resource.error(message, records))
            }

            public override fun onSuccess(records: RecordKind) {
                facilityLiveData.removeSource(recordKindSource)
                recordKind.setValue(Resource.success(records))
            }
        })
        return facilityLiveData
    }

    /**
     * The device goes to selectedFacility. The source is not removed on success, so later device
     * values are forwarded too.
     */
    fun loadDeviceById(context: Context, data: String): LiveData<Resource<VodRemoteService>> {
        val deviceSource = MediatorLiveData<Resource<VodRemoteService>>()
        val remoteServiceResource: LiveData<Resource<VodRemoteService>> =
            getNotificationBridge(context).fetchDevice(data)
        deviceSource.addSource(remoteServiceResource, object : ResultCallback<VodRemoteService>() {
            public override fun onSuccess(device: VodRemoteService) {
                selectedFacility.postValue(Resource.success(device))
            }
        })
        return deviceSource
    }

    /**
     * postValue makes this callable from any thread, but the value reaches observers only on a
     * later main-thread pass.
     */
    fun setPushNotificationId(pushNotificationId: String) {
        this.pushNotificationId.postValue(Resource.success(pushNotificationId))
    }

    /**
     * Posts the closed challenge id for the data string into markedId once.
     */
    fun loadMarkedNotification(context: Context, data: String): LiveData<Resource<String>> {
        val markedSource = MediatorLiveData<Resource<String>>()
        val markedResetId: LiveData<Resource<String>> = getNotificationBridge(context).fetchClosedChallengeId(data)
        markedSource.addSource(markedResetId, object : ResultCallback<String>() {
            public override fun onSuccess(unmarkedId: String) {
                markedSource.removeSource(markedResetId)
                markedId.postValue(Resource.success(unmarkedId))
            }
        })
        return markedSource
    }

    /**
     * Same shape as loadNotificationCounts but uses the bridge's partition event fetch and writes
     * to challengeCounts.
     */
    fun loadNotificationCountById(
        context: Context,
        data: String
    ): LiveData<Resource<Pair<String, Int>>> {
        val partitionSource = MediatorLiveData<Resource<Pair<String, Int>>>()
        val partitionEvent: LiveData<Resource<Pair<String, Int>>> =
            getNotificationBridge(context).fetchPartitionEvent(data)
        partitionSource.addSource(partitionEvent, object : ResultCallback<Pair<String, Int>>() {
            public override fun onError(challengeItem: Pair<String, Int>?, message: String) {
                partitionSource.removeSource(partitionEvent)
                challengeCounts.setValue(Resource.error(message, challengeItem))
            }

            public override fun onSuccess(challengeItem: Pair<String, Int>) {
                partitionSource.removeSource(partitionEvent)
                challengeCounts.postValue(Resource.success(challengeItem))
            }
        })
        return partitionSource
    }

    /**
     * Push notifications are marked deleted in the local push repository. Cloud ones go through
     * the bridge, with deleteTarget passed on. Any other source type changes nothing.
     */
    fun setNotificationAsDeleted(context: Context, notificationId: String, deleteTarget: Boolean, notificationSourceType: NotificationSourceType) {
        when (notificationSourceType) {
            // launch returns at once, so the change broadcast below can go out before the local
            // write has finished.
            NotificationSourceType.Push -> CoroutineScope(Dispatchers.IO).launch() {
                getPushNotificationRepository(context).markDeleted(notificationId)
            }
            NotificationSourceType.Cloud ->
                getNotificationBridge(context).deleteNotification(notificationId, deleteTarget)
            else -> {}
        }
        // Sent for every source type, including the ones that change nothing, so listeners can
        // recount.
        LocalChangesManager.sendChanges("change_notification_count")
    }

    /**
     * Same dispatch as setNotificationAsDeleted. Push items get their read flag set to true
     * locally, while cloud items are marked read through the bridge.
     */
    fun setNotificationAsRead(context: Context, notificationId: String, notificationSourceType: NotificationSourceType) {
        when (notificationSourceType) {
            NotificationSourceType.Push -> CoroutineScope(Dispatchers.IO).launch() {
                getPushNotificationRepository(context).markRead(notificationId, true)
            }
            NotificationSourceType.Cloud ->
                getNotificationBridge(context).markNotificationRead(notificationId)
            else -> {}
        }
        // As with deletion, the broadcast goes out at once for every source type, without waiting
        // for the IO write.
        LocalChangesManager.sendChanges("change_notification_count")
    }

    /**
     * Returns the bridge's sync LiveData directly. Its Boolean is whatever the bridge reports, and
     * this class does not interpret it.
     */
    fun observeCloudEnabled(context: Context): LiveData<Resource<Boolean>> {
        return getNotificationBridge(context).syncNotificationsAsync()
    }
}
