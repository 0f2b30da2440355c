package com.solnotor.lorlalia.v2.features.user.activity

import android.content.Context
import android.content.Intent
import com.solnotor.lorlalia.v2.features.home.HomeActivity

/** Where a result is added by hand: the home screen's results tab. */
object ActivitiesActivity {
    fun create(context: Context): Intent =
        Intent(context, HomeActivity::class.java).putExtra(HomeActivity.EXTRA_TAB, HomeActivity.TAB_RESULTS)
}
