// Stand-in for afollestad material-dialogs' lifecycle extension: the dialog is dismissed when the owner is destroyed.
package com.afollestad.materialdialogs.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog

fun MaterialDialog.lifecycleOwner(owner: LifecycleOwner? = null): MaterialDialog = apply {
    val lifecycleOwner = owner ?: (windowContext as? LifecycleOwner) ?: return@apply
    lifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            dismiss()
        }
    })
}
