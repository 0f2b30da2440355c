package dialogs

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Shows a message with one button that closes it. */
fun Activity.showDialog(messageId: Int, positiveButtonTextId: Int): AlertDialog =
    AlertDialog.Builder(this)
        .setMessage(messageId)
        .setPositiveButton(positiveButtonTextId, null)
        .show()

/** Shows [message] (with an optional [title]) and one button that closes it. */
fun Context.showMessageDialog(message: String, positiveButtonText: String, title: String? = null): AlertDialog =
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonText, null)
        .show()
