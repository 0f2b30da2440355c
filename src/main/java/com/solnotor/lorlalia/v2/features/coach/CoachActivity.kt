/*
 * Builds its views in code from CoachViewModel. Without a conversation id, it lists the staff
 * coaches and the conversations, and tapping either opens this screen on a conversation. With an
 * id, it adds a text field and send buttons, appends the first page of messages and then starts
 * the real-time messenger. Messages from the messenger are appended as they come and mark the
 * conversation read. A picked image is copied into the cache directory before it is sent, with the
 * field's text as its caption.
 */
package com.solnotor.lorlalia.v2.features.coach

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import app.coach.viewmodel.CoachViewModel
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.data.messenger.local.model.Message
import com.solnotor.lorlalia.v2.features.shared.PlainScreenActivity
import com.squareup.picasso.Picasso
import resource.Resource
import java.io.File

/**
 * Coach chat: the user's coaches and conversations; with a conversation, its messages, live as they come, and a
 * text or an image to send.
 */
class CoachActivity : PlainScreenActivity() {
    private val viewModel by lazy { ViewModelProvider(this).get(CoachViewModel::class.java) }
    /**
     * Read from the intent at each use; null means the coach list.
     */
    private val conversationId: String? get() = intent.getStringExtra(EXTRA_CONVERSATION_ID)
    /**
     * Set only in the conversation view. onActivityResult reads it, and only that view has the
     * image button that leads there.
     */
    private lateinit var input: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.mymovement_coach)
        // Without a conversation the lists are shown and onCreate returns before any field is
        // built.
        val id = conversationId ?: return showCoaches()
        input = EditText(this).apply { setHint(R.string.coach_message_hint) }
        column.addView(input)
        // The field is cleared right after the text is handed to the view model.
        button(getString(R.string.coach_send)) { viewModel.sendTextMessage(input.text.toString(), id); input.text.clear() }
        button(getString(R.string.coach_send_image)) {
            // The picker's answer comes back in onActivityResult under REQUEST_IMAGE.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)
        }
        // Messages 0 to 50 of the conversation are appended in the order the answer lists them.
        viewModel.getMessages(this, id, 0, PAGE).observe(this) { resource ->
            if (resource.status == Resource.Status.SUCCESS) resource.data?.messages?.forEach(::message)
        }
        // Each time the connection reports true, the conversation is marked read.
        viewModel.getConnectedLiveData().observe(this) { if (it == true) viewModel.markConversationRead(id) }
        // A reply that arrives while the conversation is open is read at once.
        viewModel.getMessageLiveData().observe(this) { it?.let(::message); if (it?.isMine == false) viewModel.markConversationRead(id) }
        // Started only after the observers above are registered.
        viewModel.initRealTimeMessenger(this, id)
    }

    private fun message(message: Message) {
        line("${message.senderName.orEmpty()}: ${message.text.orEmpty()}")
        // An image message adds a view below its text line and loads the image into it.
        message.imageUrl?.let { Picasso.get().load(it).into(ImageView(this).also(column::addView)) }
    }

    private fun showCoaches() {
        heading(getString(R.string.coach_coaches))
        val coaches = section()
        heading(getString(R.string.coach_conversations))
        val conversations = section()
        viewModel.getCoachList(this, true).observe(this) { resource ->
            if (resource.status != Resource.Status.SUCCESS) return@observe
            coaches.removeAllViews()
            // Only entries with isStaff are listed.
            resource.data.orEmpty().filter { it.isStaff }.forEach { coach ->
                line(coach.name.orEmpty(), coaches) {
                    // Tapping a coach asks for the coach's facilities. The first result's
                    // conversation opens, and an error adds its message under the coaches.
                    viewModel.getCoachFacilities(this, coach).observe(this) { created ->
                        if (created.status == Resource.Status.ERROR) line(created.message.orEmpty(), coaches)
                        created.data?.firstOrNull()?.let { startActivity(intent(this, it.conversationId)) }
                    }
                }
            }
        }
        viewModel.getConversationsList(this, true).observe(this) { resource ->
            if (resource.status != Resource.Status.SUCCESS) return@observe
            conversations.removeAllViews()
            resource.data.orEmpty().forEach { c ->
                line(getString(R.string.coach_conversation, c.coachName.orEmpty(), c.lastMessage.orEmpty(), c.unreadCount), conversations) {
                    startActivity(intent(this, c.conversationId))
                }
            }
        }
    }

    @Deprecated("The image picker answers here")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Leaves unless this is the picker's answer, it succeeded and it carries a URI.
        val uri = data?.data?.takeIf { requestCode == REQUEST_IMAGE && resultCode == RESULT_OK } ?: return
        // The current time in the name gives each picked image its own file.
        val file = File(cacheDir, "coach-image-${System.currentTimeMillis()}.jpg")
        // If the content cannot be opened, nothing is sent.
        contentResolver.openInputStream(uri)?.use { from -> file.outputStream().use { from.copyTo(it) } } ?: return
        // The text in the field goes along as the image's caption and is cleared afterwards.
        viewModel.sendImageMessage(input.text.toString(), file.path, conversationId ?: return)
        input.text.clear()
    }

    companion object {
        private const val EXTRA_CONVERSATION_ID = "conversationId"
        private const val REQUEST_IMAGE = 61
        private const val PAGE = 50

        /** The coach chat: the coaches and conversations, or one conversation. */
        @JvmStatic
        fun intent(context: Context, conversationId: String? = null): Intent =
            Intent(context, CoachActivity::class.java).putExtra(EXTRA_CONVERSATION_ID, conversationId)
    }
}
