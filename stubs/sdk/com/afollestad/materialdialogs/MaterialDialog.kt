// Stand-in for afollestad material-dialogs (com.afollestad.materialdialogs), which no registry here serves:
// the members the app calls, shown as a platform AlertDialog.
package com.afollestad.materialdialogs

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

typealias DialogCallback = (MaterialDialog) -> Unit

class MaterialDialog(val windowContext: Context) {
    private var message: CharSequence? = null
    private var positive: Pair<CharSequence, DialogCallback?>? = null
    private var negative: Pair<CharSequence, DialogCallback?>? = null
    var dialog: AlertDialog? = null
        private set

    fun message(res: Int? = null, text: CharSequence? = null): MaterialDialog = apply {
        message = text ?: res?.let { windowContext.getString(it) }
    }

    fun positiveButton(res: Int? = null, text: CharSequence? = null, click: DialogCallback? = null): MaterialDialog = apply {
        positive = (text ?: res?.let { windowContext.getString(it) } ?: "") to click
    }

    fun negativeButton(res: Int? = null, text: CharSequence? = null, click: DialogCallback? = null): MaterialDialog = apply {
        negative = (text ?: res?.let { windowContext.getString(it) } ?: "") to click
    }

    fun show(): MaterialDialog = apply {
        val builder = AlertDialog.Builder(windowContext).setMessage(message)
        positive?.let { (label, click) -> builder.setPositiveButton(label) { _: DialogInterface, _: Int -> click?.invoke(this) } }
        negative?.let { (label, click) -> builder.setNegativeButton(label) { _: DialogInterface, _: Int -> click?.invoke(this) } }
        dialog = builder.show()
    }

    fun show(func: MaterialDialog.() -> Unit): MaterialDialog = apply { func(); show() }

    fun dismiss() {
        dialog?.dismiss()
    }
}
