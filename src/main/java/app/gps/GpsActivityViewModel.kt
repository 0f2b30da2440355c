/*
 * Exposes GPS track points, activity stats, activity titles and the user profile to the UI as
 * LiveData by delegating to two repositories. Each repository is built on first use from the
 * context passed in and is then reused for the life of the view model. Callers pass a context on
 * every call, but only the call that creates a repository actually uses it.
 */
package app.gps

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.coach.data.UserRepository
import app.gps2.GpsActivityStore
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import com.solnotor.sdk.gps.tracker.data.local.GpsActivityTrackerStorage
import gps.GpsActivity
import gps.GpsTrackPoint
import remote.UserRemoteSource
import repository.GpsActivityRepository
import resource.Resource

class GpsActivityViewModel : ViewModel() {

    private var activityRepository: GpsActivityRepository? = null
    private var userRepository: UserRepository? = null

    /**
     * Builds from applicationContext so the cached repository does not keep the calling Activity
     * alive.
     */
    private fun getActivityRepository(context: Context): GpsActivityRepository {
        return activityRepository ?: synchronized(this) {
            val ctx = context.applicationContext
            GpsActivityRepository(
                storage = GpsActivityTrackerStorage(ctx),
                gpsActivityStore = GpsActivityStore(ctx, app.api.ClientFactory.AppConfig("", 0, false))
            ).also { activityRepository = it }
        }
    }

    private fun getUserRepository(context: Context): UserRepository {
        return userRepository ?: synchronized(this) {
            val ctx = context.applicationContext
            UserRepository(
                context = ctx,
                storage = UserStorage(ctx),
                service = UserRemoteSource(ctx, AppDispatchers)
            ).also { userRepository = it }
        }
    }

    /**
     * Only the user repository reference is dropped here; the activity repository stays cached.
     */
    override fun onCleared() {
        userRepository = null
    }

    fun getActivities(context: Context, id: String): LiveData<List<GpsTrackPoint>> {
        return getActivityRepository(context).getTrackPoints(id)
    }

    fun getActivityStats(context: Context): LiveData<Resource<GpsActivity?>> {
        return getActivityRepository(context).getStats()
    }

    fun getUserProfile(context: Context): LiveData<Resource<UserProfile>> {
        return getUserRepository(context).getUserProfile()
    }

    /**
     * Delegates clearing to the activity repository, creating it first if it does not exist yet.
     */
    fun clearActivities(context: Context) {
        getActivityRepository(context).clear()
    }

    fun getActivityTitle(context: Context, activityId: String): LiveData<Resource<String>> {
        return getActivityRepository(context).getTitle(activityId)
    }

    companion object

}
