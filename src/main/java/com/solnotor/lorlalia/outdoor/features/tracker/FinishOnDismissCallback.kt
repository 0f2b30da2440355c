package com.solnotor.lorlalia.outdoor.features.tracker

import com.afollestad.materialdialogs.MaterialDialog as b_2

/**
 * Dialog button callback that finishes the given activity. The dialog argument itself is ignored.
 */
class FinishOnDismissCallback(private val activity: OutdoorTrackerActivity) : Function1<b_2, Unit> {

    override fun invoke(dialog: b_2) {
        activity.finish()
    }
}
