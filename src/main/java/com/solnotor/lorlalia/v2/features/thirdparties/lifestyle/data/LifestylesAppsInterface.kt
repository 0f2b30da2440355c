package com.solnotor.lorlalia.v2.features.thirdparties.lifestyle.data

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import app.connection.Connection
import app.connection.Typed
import base.Creatable
import resource.Resource

/**
 * Lifestyle tracker catalogue. onCreate must run before getLifestylesApps, because the list it
 * returns is built there.
 */
interface LifestylesAppsInterface : Creatable {
    fun connect(activity: FragmentActivity, item: Connection)
    fun disconnect(activity: FragmentActivity, item: Connection)
    /**
     * integratorChoice decides whether the Google Fit and Samsung Health items can be enabled.
     */
    fun getLifestylesApps(context: Context, integratorChoice: String): LiveData<Resource<List<Typed>>>
    fun isDisconnectedLifestyleCodeTheSameSelectedAsLifestyleTracker(activity: FragmentActivity, disconnectedLifestyleCode: String): LiveData<Resource<Boolean>>

    override fun onCreate(context: Context)

    /**
     * select from the list the application to monitor the activity
     *
     * @param lifestyleCode code of the selected lifestyle app
     *
     */
    fun select(activity: FragmentActivity, lifestyleCode: String): LiveData<Resource<Boolean>>

    /**
     * whether the click on the item should be overridden
     *
     */
    fun shouldOverrideItemClicked(context: Context, item: Connection): Boolean
}
