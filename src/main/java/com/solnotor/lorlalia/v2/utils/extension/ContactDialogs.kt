/*
 * Shows a dialog listing the given phone numbers and opens the dialer with the one picked.
 */
package com.solnotor.lorlalia.v2.utils.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog

/** Offers to call the facility's booking and/or support number. */
fun showContact(context: Context, title: String, bookingCall: String?, supportCall: String?) {
    // Null numbers are dropped, so the dialog item index matches this list; if both are null, the
    // dialog has a title but no items.
    val numbers = listOfNotNull(bookingCall, supportCall)
    AlertDialog.Builder(context)
        .setTitle(title)
        .setItems(numbers.toTypedArray()) { _, which ->
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers[which])))
        }
        .show()
}

/**
 * Mobile is passed as the booking number and phone as the support number.
 */
fun Activity.startFacilityContactDialog(title: String, mobile: String?, phone: String?) = showContact(this, title, mobile, phone)
