/*
 * Backs the user-to-coach messaging screens. It lazily builds user, messenger and facility
 * repositories from the application context and forwards most calls to them as LiveData of
 * Resource. A shared RealTimeMessenger instance is created on a background thread and connected on
 * the main thread. Its events are turned into three streams: connection state, incoming messages
 * and typing. An incoming message first resolves its conversation, is then saved, and the saved
 * message is published. Two composite queries chain repository streams through MediatorLiveData:
 * one filters coaches by chain facility, the other creates a conversation after loading the user
 * profile.
 */
package app.coach.viewmodel

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.coach.data.UserRepository
import com.solnotor.lorlalia.sdk.android.core.model.GeoFacilityItem as Facility
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.data.messenger.local.MessengerStorage
import com.solnotor.lorlalia.v2.data.messenger.local.model.Message
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.UserActionPlan
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.features.shared.messenger.realtime.RealTimeMessage
import com.solnotor.lorlalia.v2.features.shared.messenger.realtime.RealTimeMessenger
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import messaging.MessengerRepository
import facility.FacilityRepository
import conversation.CoachConversation
import conversation.CoachMessages
import conversation.CoachSummary
import domain.StaffMember as CoachStaff
import userdata.CoachEvent
import local.UserDetails as UserCoach
import realtime.RealTimeEvent
import realtime.RealTimeMessengerProvider
import config.Constants
import common.AppExecutors
import resource.Resource
import resource.ResultCallback
import facilityremote.FacilityRemoteSource
import messagingapi.MessengerRemoteSource
import remote.UserRemoteSource
import java.util.Date

/**
 * This is the ViewModel used to connect the User/Coach communication workflow.
 */
class CoachViewModel : ViewModel() {

    /**
     * Each repository is built on first use by its getter below and dropped in onCleared; null
     * means not built yet.
     */
    private var userRepository: UserRepository? = null
    private var messengerRepository: MessengerRepository? = null
    private var facilityRepository: FacilityRepository? = null

    /**
     * All three streams are reset to null on each initRealTimeMessenger call and in onCleared. So
     * null means no event since the last reset.
     */
    private val messageLiveData = MutableLiveData<Message?>()
    private val typingLiveData = MutableLiveData<Boolean?>()
    private val connectedLiveData = MutableLiveData<Boolean?>()

    /**
     * Builds the repository only while the field is null, then caches it. The application context
     * is passed so the repository keeps it rather than the caller's activity.
     */
    private fun getFacilityRepository(context: Context): FacilityRepository {
        return facilityRepository ?: synchronized(this) {
            FacilityRepository(
                FacilityRemoteSource(
                    context.applicationContext,
                    AppDispatchers
                ),
                FacilityStorage(context.applicationContext)
            ).also { facilityRepository = it }
        }
    }

    /**
     * Same lazy pattern as the facility repository, with user storage and the user remote source.
     */
    private fun getUserRepository(context: Context): UserRepository {
        return userRepository ?: synchronized(this) {
            UserRepository(
                context.applicationContext,
                UserStorage(context.applicationContext),
                UserRemoteSource(
                    context.applicationContext,
                    AppDispatchers
                )
            ).also { userRepository = it }
        }
    }

    /**
     * Same lazy pattern; only the remote source receives a context.
     */
    private fun getMessengerRepository(context: Context): MessengerRepository {
        return messengerRepository ?: synchronized(this) {
            MessengerRepository(
                MessengerStorage(),
                MessengerRemoteSource(context.applicationContext, AppDispatchers)
            ).also { messengerRepository = it }
        }
    }

    fun getUserProfile(context: Context, forceFetch: Boolean = false): LiveData<Resource<UserProfile>> {
        return getUserRepository(context)
            .getUserProfile(forceFetch)
    }

    fun getFacilityProfile(context: Context): LiveData<Resource<FacilityPublicProfile>> {
        return getFacilityRepository(context)
            .getSelectedFacilityPublicProfile()
    }

    /**
     * Conversations are always requested with the fixed type "Coach", as in the list, summary and
     * creation calls below.
     */
    fun getConversation(context: Context, id: String, conversationId: String): LiveData<Resource<CoachConversation>> {
        return getMessengerRepository(context)
            .getConversation(id, conversationId, "Coach")
    }

    /**
     * This and the other messenger calls do nothing while no RealTimeMessenger instance exists,
     * for example before initRealTimeMessenger has created one.
     */
    fun markConversationRead(conversationId: String) {
        RealTimeMessenger.instance?.markConversationRead(conversationId)
    }

    fun clearConversation(conversationId: String) {
        RealTimeMessenger.instance?.clearConversation(conversationId)
    }

    fun sendTextMessage(message: String, conversationId: String) {
        RealTimeMessenger.instance?.sendText(message, conversationId)
    }

    fun sendImageMessage(message: String, filePath: String, conversationId: String) {
        Log.d(TAG, "sendImage message: $message, filePath: $filePath, conversationId: $conversationId")
        RealTimeMessenger.instance?.sendImage(message, filePath, conversationId)
    }

    /**
     * The streams are exposed as read-only LiveData, so only this view model writes them.
     */
    fun getConnectedLiveData(): LiveData<Boolean?> {
        return connectedLiveData
    }

    fun getMessageLiveData() : LiveData<Message?> {
        return messageLiveData
    }

    fun getTypingLiveData(): LiveData<Boolean?> {
        return typingLiveData
    }

    /**
     * Clears the streams with setValue, so this must be called on the main thread; the messenger
     * is then created off it. The default empty conversationId lets messages from every
     * conversation through in onRealTimeEvent.
     */
    fun initRealTimeMessenger(activity : AppCompatActivity, conversationId: String = "") {
        Log.d(TAG, "initRealTimeMessenger")
        messageLiveData.value = null
        typingLiveData.value = null
        connectedLiveData.value = null
        AppExecutors.background().execute { initMessengerAsync(activity, conversationId) }
    }

    /**
     * Creates the shared instance only when none exists yet. It then returns to the main thread,
     * because connecting and lifecycle-bound observing happen there.
     */
    private fun initMessengerAsync(activity : AppCompatActivity, conversationId: String) {
        if (RealTimeMessenger.instance == null) {
            RealTimeMessenger.instance = RealTimeMessengerProvider.create(activity)
        }
        AppExecutors.mainThread().execute { connectMessenger(activity, conversationId) }
    }

    /**
     * The activity is the lifecycle owner, so events stop reaching this view model once the
     * activity is destroyed. Each call registers one more observer on the events stream. The
     * non-null assertion relies on initMessengerAsync having set the instance first.
     */
    private fun connectMessenger(activity : AppCompatActivity, conversationId: String) {
        val messengerManager = RealTimeMessenger.instance
        messengerManager!!.connect(activity)
        // lets observe event
        messengerManager.events.observe(activity, Observer { event ->
            onRealTimeEvent(conversationId, activity, event)
        })
    }

    /**
     * Dispatches on event type; an event of any other type is only logged.
     */
    private fun onRealTimeEvent(conversationId: String, activity: AppCompatActivity, event: RealTimeEvent) {
        if (event is RealTimeEvent.Connected) {
            connectedLiveData.value = true
        } else if (event is RealTimeEvent.Disconnected) {
            connectedLiveData.value = false
        } else if (event is RealTimeEvent.MessageReceived) {
            val message = event.message
            // notReceived is true for every state other than Received. It is passed to toMessage
            // along with the resolved conversation.
            val notReceived = RealTimeMessage.State.Received != message.state
            // A blank filter accepts messages from every conversation; otherwise only the watched
            // conversation passes. For example, filter "c1" drops a message for "c2".
            if (conversationId.isBlank() || conversationId == message.conversationId) {
                val conversationLiveData = getConversation(activity, message.id, message.conversationId)
                // observeForever is not tied to a lifecycle, so the callback removes itself on its
                // first success or error to stop further deliveries.
                conversationLiveData.observeForever(object : ResultCallback<CoachConversation>() {
                    override fun onSuccess(data: CoachConversation) {
                        conversationLiveData.removeObserver(this)
                        // The save is observed with the activity lifecycle. Each successful result
                        // publishes the stored message to messageLiveData.
                        getMessengerRepository(activity).saveMessage(message.toMessage(notReceived, data)).observe(activity, object : ResultCallback<Message>() {
                            override fun onSuccess(data: Message) {
                                messageLiveData.value = data
                            }
                        })
                    }

                    override fun onError(e: CoachConversation?, message: String) {
                        conversationLiveData.removeObserver(this)
                    }
                })
            }
        } else if (event is RealTimeEvent.Typing) {
            typingLiveData.value = event.isTyping
        } else {
            Log.e(TAG, "RealTimeMessenger send a new RealTimeData object but the CoachViewModel can't manage. $event")
        }
    }

    fun leaveConversation(conversationId: String) {
        RealTimeMessenger.instance?.leaveConversation(conversationId)
    }

    /**
     * Forwards id, date and timesDone to markActionPlanHasDone and returns its result stream.
     */
    fun getUserActionPlan(context: Context, id: String, date: Date, timesDone: Int): LiveData<Resource<UserActionPlan>> {
        return getUserRepository(context).markActionPlanHasDone(id, date, timesDone)
    }

    /**
     * postValue clears the streams from any thread. The repositories are dropped, so a later
     * getter call would build new ones.
     */
    override fun onCleared() {
        Log.d(TAG, "onCleared")
        messageLiveData.postValue(null)
        typingLiveData.postValue(null)
        connectedLiveData.postValue(null)
        messengerRepository = null
        userRepository = null
        facilityRepository = null
    }

    /**
     * Scopes the list by Constants. A non-chain account with a facility passes facilityId only,
     * and a chain passes chainId only; with neither, both are null. Example: hasFacility true and
     * isChain false gives (facilityId, null).
     */
    fun getConversationsList(context: Context, forceFetch: Boolean = false): LiveData<Resource<List<CoachSummary>>> {
        return getMessengerRepository(context).getConversations(
            "Coach",
            if (Constants.hasFacility() && Constants.isChain() == false) Constants.facilityId else null,
            if (Constants.isChain()) Constants.chainId else null,
            forceFetch
        )
    }

    /**
     * Starts as loading, then waits for the user profile. The profile's names, the coach's
     * facilityId and the coach's staffId are used to create a Coach conversation, and its results
     * are posted as they arrive.
     */
    fun getCoachFacilities(context: Context, userCoach: UserCoach): LiveData<Resource<List<CoachSummary>>> {
        val liveData: MediatorLiveData<Resource<List<CoachSummary>>> = MediatorLiveData()
        liveData.value = Resource.loading()
        val source = getUserRepository(context).getUserProfile()
        liveData.addSource(
            source,
            object : ResultCallback<UserProfile>() {
                override fun onSuccess(data: UserProfile) {
                    // The profile source is removed on first success, so a later profile emission
                    // does not create another conversation.
                    liveData.removeSource(source)
                    val userFirstName = data.firstName
                    val userLastName = data.lastName
                    liveData.addSource(
                        getMessengerRepository(context).createConversation(
                            "Coach",
                            userCoach.facilityId,
                            userFirstName,
                            userLastName,
                            arrayListOf(userCoach.staffId)
                        )
                    ) {
                        // Every emission of the creation stream, loading and error included, is
                        // forwarded unchanged.
                        liveData.postValue(it)
                    }
                }

                // The repository's message is replaced by a fixed text, and the profile source
                // stays attached.
                override fun onError(data: UserProfile?, message: String) {
                    liveData.postValue(Resource.error("Unable to get the user profile", null))
                }
            }
        )
        return liveData
    }

    fun getCoachConversation(
        context: Context,
        conversationId: String,
        forceFetch: Boolean = false
    ): LiveData<Resource<CoachSummary>> {
        return getMessengerRepository(context).getConversationSummary(conversationId, "Coach", forceFetch)
    }

    fun getMessages(context: Context, conversationId: String, from: Int, to: Int): LiveData<Resource<CoachMessages>> {
        return getMessengerRepository(context).getMessages(conversationId, from, to)
    }

    fun getMessagesBetween(context: Context, conversationId: String, afterDate: Date?, beforeDate: Date?, from: Int, to: Int): LiveData<Resource<CoachMessages>> {
        return getMessengerRepository(context).getMessagesBetween(conversationId, afterDate, beforeDate, from, to)
    }

    fun getStaffProfile(context: Context, staffId: String, forceFetch: Boolean = false): LiveData<Resource<CoachStaff>> {
        return getFacilityRepository(context).getStaff(staffId, forceFetch)
    }

    fun getUserActionPlans(context: Context, date: Date, forceFetch: Boolean): LiveData<Resource<List<UserActionPlan>>> {
        return getUserRepository(context).getUserActionPlans(date, forceFetch)
    }

    fun getEventList(context: Context, eventViewPastEventsInDays: Int, eventViewFutureEventsInDays: Int): LiveData<Resource<List<CoachEvent>>> {
        return getUserRepository(context).getEvents(eventViewPastEventsInDays, eventViewFutureEventsInDays)
    }

    /**
     * facilityId narrows the user query only for a non-chain account with a facility. For a chain,
     * the full result is filtered afterwards against the chain's facilities.
     */
    fun getCoachList(context: Context, forceFetch: Boolean = false): LiveData<Resource<List<UserCoach>>> {
        val facilityId: String? = if (Constants.hasFacility() && Constants.isChain() == false) Constants.facilityId else null
        val liveData: MediatorLiveData<Resource<List<UserCoach>>> = MediatorLiveData()
        liveData.value = Resource.loading()
        // On success, a chain also loads its facilities before anything is published; otherwise
        // the users are published as received.
        liveData.addSource(getUserRepository(context).getFacilityUsers(forceFetch, facilityId), object : ResultCallback<List<UserCoach>>() {
            override fun onSuccess(data: List<UserCoach>) {
                if(Constants.isChain()) {
                    liveData.addSource(getFacilityRepository(context).getGeoFacilitiesByChain(Constants.chainId), object : ResultCallback<List<Facility>>() {
                        override fun onSuccess(facilities: List<Facility>) {
                            // keep only the coaches working in one of the chain's facilities
                            val list = ArrayList<UserCoach>()
                            data.forEach {
                                // For coaches in facilities A and C and chain facilities A and B,
                                // only the coach in A is kept, and kept coaches stay in input
                                // order.
                                if(facilities.firstOrNull { facility -> facility.id == it.facilityId } != null) {
                                    list.add(it)
                                }
                            }
                            liveData.setValue(Resource.success(list))
                        }

                        override fun onError(facilities: List<Facility>?, message: String) {
                            liveData.setValue(Resource.error(message, null))
                        }
                    })
                } else {
                    liveData.setValue(Resource.success(data))
                }
            }

            // A failure at either stage publishes an error with the repository's message and no
            // data.
            override fun onError(data: List<UserCoach>?, message: String) {
                liveData.setValue(Resource.error(message, null))
            }
        })
        return liveData
    }

    fun getCoachByStaffId(context: Context, staffId : String, forceFetch : Boolean): LiveData<Resource<UserCoach?>> {
        return getUserRepository(context).getUserDetails(staffId, forceFetch)
    }

    companion object {
        const val TAG: String = "CoachViewModel"
    }
}
