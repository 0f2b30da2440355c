/*
 * Covers the coach chat end to end against the test backend. It starts a conversation through
 * CoachViewModel, exchanges messages over RealTimeMessenger, reads unread counts from
 * MessengerRepository, uploads an image and drives the coach and chat screens. The coach's
 * messages are injected with messengerState.send, and the tests then wait for them on the view
 * model's LiveData or on screen. RealTimeMessenger keeps a shared instance, so it is disconnected
 * and cleared after each test. startConversation signs in and opens the conversation that most
 * tests need first.
 */
package app.coach

import app.coach.viewmodel.CoachViewModel
import app.facility.settled
import backend.messengerState
import com.solnotor.lorlalia.v2.data.messenger.local.MessengerStorage
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.shared.messenger.realtime.RealTimeMessenger
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import local.UserDetails
import messaging.MessengerRepository
import messagingapi.MessengerRemoteSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import resource.Resource
import testing.AppTestRule
import testing.editText
import testing.tap
import testing.textView
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.solnotor.lorlalia.v2.features.coach.CoachActivity
import config.Constants
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoachChatTest {
    @get:Rule
    val app = AppTestRule()
    /**
     * JUnit builds a new test instance per test method, so each test gets its own view model,
     * shared by all of its steps.
     */
    private val vm = CoachViewModel()

    @After
    fun forgetMessenger() {
        // The instance is static. Without clearing it, a connection opened in one test would still
        // be there in the next.
        RealTimeMessenger.instance?.disconnect()
        RealTimeMessenger.instance = null
    }

    /** Anna starts a conversation with her coach Marco (as the coach list gives him) and gets its id. */
    private fun startConversation(): String {
        app.signIn("anna@example.com", "secret1")
        // The coach is given as staff of the user's facility. A user who is not staff is refused,
        // as the last test shows.
        val marco = UserDetails("user-2", "Marco Bianchi", isStaff = true, facilityId = "fac-1")
        val created = app.settled(vm.getCoachFacilities(app.context, marco))
        assertEquals(Resource.Status.SUCCESS, created.status)
        // single() requires exactly one created conversation.
        return created.data!!.single().conversationId
    }

    @Test
    fun sendAMessageToTheCoachAndReceiveTheReply() {
        val conversationId = startConversation()
        val list = app.settled(vm.getConversationsList(app.context, forceFetch = true)).data!!
        assertEquals("Marco Bianchi", list.single().coachName)

        val home = app.launch(HomeActivity::class.java)
        vm.initRealTimeMessenger(home, conversationId)
        // waitFor keeps waiting while the block gives null. takeIf turns false into null, so this
        // returns only once connected is true.
        app.waitFor { vm.getConnectedLiveData().value?.takeIf { it } }

        vm.sendTextMessage("Can we move Friday's session?", conversationId)
        // Waits until the current value is the sent text. Earlier values that passed in between
        // are not checked.
        val sent = app.waitFor { vm.getMessageLiveData().value?.takeIf { it.text == "Can we move Friday's session?" } }
        assertTrue(sent.isMine)
        // The service holds it.
        assertEquals(listOf("user-1"), app.backend.messengerState.messages.map { it.senderId })

        // Marco answers from his side.
        app.backend.messengerState.send("user-2", conversationId, "Sure, Saturday at 10?", emptyList())
        // The reply arrives over the realtime connection with the coach's name, marked as not the
        // user's and not as unreceived.
        val reply = app.waitFor { vm.getMessageLiveData().value?.takeIf { it.text == "Sure, Saturday at 10?" } }
        assertFalse(reply.isMine)
        assertFalse(reply.notReceived)
        assertEquals("Marco Bianchi", reply.senderName)

        // Page 0 with size 10 returns both messages in the order they were sent.
        val history = app.settled(vm.getMessages(app.context, conversationId, 0, 10)).data!!
        assertEquals(listOf("Can we move Friday's session?", "Sure, Saturday at 10?"), history.messages.map { it.text })
    }

    @Test
    fun chatWithTheCoachOnTheScreenFromTheHomeTile() {
        app.signIn("anna@example.com", "secret1")
        Constants.setCurrentFacility("fac-1", "Downtown Gym")
        val home = app.launch(HomeActivity::class.java)
        app.waitFor { home.textView("Marco Bianchi") }
        home.window.decorView.findViewWithTag<View>("coach").performClick()
        val coaches = app.launch(CoachActivity::class.java, app.nextStarted(home))
        app.tap(coaches, "Marco Bianchi")
        // Built with Robolectric directly, not through app.launch, so the controller is kept and
        // the chat can be paused, stopped and destroyed later.
        val opened = Robolectric.buildActivity(CoachActivity::class.java, app.nextStarted(coaches)).setup()
        val chat = opened.get()
        // The chat's own view model comes from ViewModelProvider for that activity. The test waits
        // for its connection before typing.
        app.waitFor { ViewModelProvider(chat).get(CoachViewModel::class.java).getConnectedLiveData().value?.takeIf { it } }
        chat.editText()!!.setText("Can we move Friday's session?")
        app.tap(chat, "Send", exact = true)
        app.waitFor { chat.textView("Can we move Friday's session?") }

        // The screen created the conversation, so its id is read from the backend's only
        // conversation.
        val conversationId = app.backend.messengerState.conversations.keys.single()
        app.backend.messengerState.send("user-2", conversationId, "Sure, Saturday at 10?", emptyList())
        app.waitFor { chat.textView("Marco Bianchi: Sure, Saturday at 10?") }
        // Marco sends a photo: it shows as an image.
        val photo = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val path = "/v2/messages/uploads/$conversationId/form.jpg"
        app.backend.messengerState.uploads[path] = photo.toByteArray()
        // The image address is the backend's local port plus the path stored in uploads just
        // above.
        app.backend.messengerState.send("user-2", conversationId, "Your form", listOf("http://localhost:${app.backend.port}$path"))
        app.waitFor { chat.textView("Marco Bianchi: Your form") }
        // Picasso hands its loads over in batches a moment apart.
        app.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); chat.window.decorView.images().firstOrNull { it.drawable != null } }
        // What arrived while the chat was open is read, and the conversation is listed.
        app.waitFor { true.takeIf { app.backend.messengerState.messages.all { "user-1" in it.readBy } } }
        val list = app.launch(CoachActivity::class.java, CoachActivity.intent(app.context))
        // The list row starts with the coach's name and a colon. It must end with (0 unread) once
        // the read state has reached the backend.
        app.waitFor { list.textView("Marco Bianchi: ")?.takeIf { it.text.endsWith("(0 unread)") } }

        // Marco answers while the chat is closed: reopened, it lists each message once.
        opened.pause().stop().destroy()
        app.backend.messengerState.send("user-2", conversationId, "See you then", emptyList())
        val again = app.launch(CoachActivity::class.java, CoachActivity.intent(app.context, conversationId))
        app.waitFor { ViewModelProvider(again).get(CoachViewModel::class.java).getConnectedLiveData().value?.takeIf { it } }
        app.backend.messengerState.send("user-2", conversationId, "Bring water", emptyList())
        app.waitFor { again.textView("Marco Bianchi: Bring water") }
        // A count of exactly 1 rules out the message sent while closed being shown twice after
        // reopening.
        assertEquals(1, again.window.decorView.texts().count { it == "Marco Bianchi: See you then" })
    }

    /**
     * Walks the view tree depth first and collects each TextView's text. A view that is not a
     * group contributes only itself.
     */
    private fun View.texts(): List<String> =
        listOfNotNull((this as? TextView)?.text?.toString()) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).texts() } } ?: emptyList())

    private fun View.images(): List<ImageView> =
        listOfNotNull(this as? ImageView) + ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).images() } } ?: emptyList())

    @Test
    fun unreadCountFallsOnceTheMessagesAreRead() {
        val conversationId = startConversation()
        app.backend.messengerState.send("user-2", conversationId, "Welcome!", emptyList())
        app.backend.messengerState.send("user-2", conversationId, "How did the first week go?", emptyList())
        val repository = MessengerRepository(MessengerStorage(), MessengerRemoteSource(app.context, AppDispatchers))
        // Counts are grouped per conversation. Both coach messages start unread, giving 2.
        val unread = app.settled(repository.getUnreadMessageCount("Coach", "fac-1")).data!!
        assertEquals(listOf(conversationId to 2), unread.map { it.conversationId to it.count })

        // Fetching one message (page 0, size 1) leaves 1 unread. Fetching ten reads the rest, and
        // a conversation with nothing unread drops out of the list.
        app.settled(repository.getMessages(conversationId, 0, 1))
        assertEquals(1, app.settled(repository.getUnreadMessageCount("Coach", "fac-1")).data!!.single().count)
        app.settled(repository.getMessages(conversationId, 0, 10))
        assertTrue(app.settled(repository.getUnreadMessageCount("Coach", "fac-1")).data!!.isEmpty())
    }

    @Test
    fun anImageGoesToTheUploadAddressBeforeItIsSent() {
        val conversationId = startConversation()
        val home = app.launch(HomeActivity::class.java)
        vm.initRealTimeMessenger(home, conversationId)
        app.waitFor { vm.getConnectedLiveData().value?.takeIf { it } }
        // 2048 bytes that need not form a valid image; only their size is checked on arrival.
        val photo = File.createTempFile("form", ".jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }); deleteOnExit() }

        vm.sendImageMessage("My squat", photo.path, conversationId)
        val message = app.waitFor { vm.getMessageLiveData().value?.takeIf { it.imageUrl != null } }
        assertEquals("My squat", message.text)
        // Exactly one upload holds the file's full 2048 bytes, and the sent message's image
        // address ends with that upload's path.
        val uploaded = app.backend.messengerState.uploads.entries.single()
        assertEquals(2048, uploaded.value.size)
        assertTrue(message.imageUrl!!.endsWith(uploaded.key))
    }

    @Test
    fun aConversationOnlyStartsWithACoachOfTheFacility() {
        app.signIn("anna@example.com", "secret1")
        // Same facility but not staff. The request fails with the backend's message, and no
        // conversation is created.
        val notACoach = UserDetails("user-1", "Anna Rossi", facilityId = "fac-1")
        val refused = app.settled(vm.getCoachFacilities(app.context, notACoach))
        assertEquals(Resource.Status.ERROR, refused.status)
        assertEquals("user-1 is not a coach", refused.message)
        assertTrue(app.backend.messengerState.conversations.isEmpty())
    }
}
