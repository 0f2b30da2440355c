/*
 * Builds a messenger that polls the service's event feed on one background thread and hands the
 * events to the main thread through LiveData. connect schedules poll, which asks for events after
 * the last sequence number seen, turns messages and typing into RealTimeEvents, and sets the
 * connected state on success or failure. Sends, read marks and typing calls use the same executor,
 * so they run one at a time between polls. disconnect stops the schedule and resets the sequence,
 * so the next connection starts from where the feed stands.
 */
package realtime

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.account.AccountHelper
import app.api.AppInstance
import app.api.toApiResponse
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.apis.model.messenger.MessageItem
import com.solnotor.lorlalia.sdk.android.common.internalInterface.ApiInput
import com.solnotor.lorlalia.sdk.android.common.internalInterface.Method
import com.solnotor.lorlalia.v2.features.shared.messenger.realtime.RealTimeMessage
import com.solnotor.lorlalia.v2.features.shared.messenger.realtime.RealTimeMessenger
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import kotlinx.coroutines.runBlocking
import messagingapi.MessengerRemoteSource
import request.ApiRequest
import resource.ApiResponse
import java.io.File
import java.util.Collections
import java.util.Date
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import android.util.Log

/** Makes the app's real-time messenger. */
object RealTimeMessengerProvider {
    @JvmStatic
    fun create(context: Context): RealTimeMessenger = ServiceRealTimeMessenger(context.applicationContext)
}

/** One event of the service's real-time feed. */
class RealTimeEventItem(
    val seq: Long = 0, val type: String? = null, val conversationId: String = "", val senderId: String = "",
    val isTyping: Boolean? = null, val message: MessageItem? = null
)

/**
 * The real-time messenger over the messenger service: it asks the service for new events every [POLL_MS] while
 * connected, and sends messages, typing and read marks as requests.
 */
class ServiceRealTimeMessenger(private val context: Context) : RealTimeMessenger() {

    class EventsInput(after: Long) : ApiInput<List<RealTimeEventItem>>(
        Method.GET, "/v2/messages/Events", object : TypeToken<List<RealTimeEventItem>>() {}.type
    ) {
        // The service returns only events whose sequence number comes after this one.
        init { parameters["after"] = after.toString() }
    }

    class SendInput(conversationId: String, text: String?, resources: List<String>) :
        ApiInput<MessageItem>(Method.POST, "/v2/messages/Send", MessageItem::class.java) {
        override val body: Any = mapOf("conversationId" to conversationId, "text" to text, "resources" to resources)
    }

    class ConversationInput(path: String, conversationId: String, extra: Map<String, Any?> = emptyMap()) :
        ApiInput<Boolean>(Method.POST, path, Boolean::class.javaObjectType) {
        /**
         * Keys in extra are merged after conversationId, so an extra with that key would replace
         * it.
         */
        override val body: Any = mapOf("conversationId" to conversationId) + extra
    }

    private val liveEvents = MutableLiveData<RealTimeEvent>()
    override val events: LiveData<RealTimeEvent> get() = liveEvents

    private val main = Handler(Looper.getMainLooper())
    /**
     * Polls, sends and the disconnect reset all run on this one thread, so connected and lastSeq
     * are only touched there.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private var polling: ScheduledFuture<*>? = null
    private var connected = false
    /**
     * A value of -1 means nothing has been read since connecting; the first poll then asks from 0.
     */
    private var lastSeq = -1L
    /**
     * Synchronized because callers change it on their own threads while poll reads it on the
     * executor.
     */
    private val left: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** Events are handed over one by one on the main thread, so none is lost to a later one. */
    private fun emit(event: RealTimeEvent) {
        main.post { liveEvents.value = event }
    }

    /**
     * A thrown exception becomes an error response, so poll treats it like any failed answer.
     */
    private fun <T> call(input: ApiInput<T>): ApiResponse<T> = try {
        ApiRequest(context, AppInstance.getInstance(), null, null, AccountHelper.getAccount(context)).execute(input).toApiResponse()
    } catch (e: Exception) {
        ApiResponse.error(e)
    }

    override fun connect(activity: AppCompatActivity) {
        // The destroy hook is added on every call, even while polling already runs, so destroying
        // any activity that connected stops polling for all of them.
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                disconnect()
            }
        })
        if (polling != null) return
        // With a fixed delay, each poll starts POLL_MS after the previous one ends, so slow
        // answers never overlap.
        polling = executor.scheduleWithFixedDelay({ poll() }, 0, POLL_MS, TimeUnit.MILLISECONDS)
    }

    override fun disconnect() {
        // A poll already running is not interrupted; the reset below is queued behind it, so it
        // runs after that poll is done.
        polling?.cancel(false)
        polling = null
        executor.execute {
            // What happens while closed is history for the next connection, which loads it as such.
            lastSeq = -1L
            if (connected) {
                connected = false
                emit(RealTimeEvent.Disconnected)
            }
        }
    }

    private fun poll() {
        val response = call(EventsInput(lastSeq.coerceAtLeast(0)))
        // While the feed keeps failing, Disconnected is emitted only once, and lastSeq stays as it
        // was, so polling resumes where it stopped.
        if (response !is ApiResponse.ApiSuccess) {
            if (connected) {
                connected = false
                emit(RealTimeEvent.Disconnected)
            }
            Log.d(TAG, "poll failed: $response")
            return
        }
        if (!connected) {
            connected = true
            emit(RealTimeEvent.Connected)
        }
        val me = AccountHelper.getAccount(context)?.let { AccountHelper.getAccountId(context, it) }
        // The first answer only tells where the feed stands: what happened before connecting is read as history.
        val first = lastSeq < 0
        for (item in response.data) {
            // The sequence moves forward even for skipped events. For example, a first answer with
            // seq 5 and 7 emits nothing and leaves lastSeq at 7, so the next poll asks after 7.
            lastSeq = maxOf(lastSeq, item.seq)
            // Events of conversations left through leaveConversation are dropped until a message
            // is sent there again.
            if (first || item.conversationId in left) continue
            when (item.type) {
                "message" -> item.message?.let {
                    // A message whose sender is this account arrives marked as Sent, so the user's
                    // own messages from other devices show as theirs.
                    val state = if (it.senderId == me) RealTimeMessage.State.Sent else RealTimeMessage.State.Received
                    emit(RealTimeEvent.MessageReceived(toRealTime(it, state)))
                }
                "typing" -> emit(RealTimeEvent.Typing(item.conversationId, item.senderId, item.isTyping == true))
            }
        }
        // An empty first answer would leave lastSeq at -1 and make the next poll first again; 0
        // ends that state.
        if (first && lastSeq < 0) lastSeq = 0
    }

    private fun toRealTime(item: MessageItem, state: RealTimeMessage.State) = RealTimeMessage(
        item.id, item.conversationId, item.senderId, item.text, item.resources.firstOrNull(), item.createdOn ?: Date(), state
    )

    override fun sendText(text: String, conversationId: String) {
        // Sending to a conversation makes its events show again.
        left.remove(conversationId)
        executor.execute { Log.d(TAG, "send: ${call(SendInput(conversationId, text, emptyList()))}") }
    }

    override fun sendImage(text: String, filePath: String, conversationId: String) {
        left.remove(conversationId)
        executor.execute {
            // The upload blocks the executor until done, so polls wait for it; if it fails, the
            // message is not sent and the failure is only logged.
            val uploaded = runBlocking { MessengerRemoteSource(context, AppDispatchers).uploadImage(conversationId, File(filePath)) }
            if (uploaded is ApiResponse.ApiSuccess) {
                Log.d(TAG, "send image: ${call(SendInput(conversationId, text, listOf(uploaded.data)))}")
            } else {
                Log.d(TAG, "image upload failed: $uploaded")
            }
        }
    }

    override fun markConversationRead(conversationId: String) {
        executor.execute { call(ConversationInput("/v2/messages/MarkRead", conversationId)) }
    }

    override fun clearConversation(conversationId: String) {
        // This posts isTyping false for the conversation on the Typing path.
        executor.execute { call(ConversationInput("/v2/messages/Typing", conversationId, mapOf("isTyping" to false))) }
    }

    override fun leaveConversation(conversationId: String) {
        left.add(conversationId)
    }

    companion object {
        const val TAG = "RealTimeMessenger"
        const val POLL_MS = 300L
    }
}
