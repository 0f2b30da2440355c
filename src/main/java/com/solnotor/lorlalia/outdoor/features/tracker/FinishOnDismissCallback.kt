/*
 * Finishes the given OutdoorTrackerActivity when invoked with a dialog; the activity passes it as
 * the OK-button click handler of its save-error dialog.
 */
package com.solnotor.lorlalia.outdoor.features.tracker

import com.afollestad.materialdialogs.MaterialDialog

class FinishOnDismissCallback(private val activity: OutdoorTrackerActivity) : Function1<MaterialDialog, Unit> {

    override fun invoke(dialog: MaterialDialog) {
        activity.finish()
    }
}
