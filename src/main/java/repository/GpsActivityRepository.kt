package repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.gps2.GpsActivityStore
import com.solnotor.sdk.gps.tracker.data.local.GpsActivityTrackerStorage
import gps.GpsActivity
import gps.GpsTrackPoint
import kotlinx.coroutines.Dispatchers
import resource.ApiResponse
import resource.Resource

/** Tracked activities: kept on the device by [storage], saved to the service by [gpsActivityStore]. */
class GpsActivityRepository(
    private val storage: GpsActivityTrackerStorage,
    private val gpsActivityStore: GpsActivityStore
) {

    fun getTrackPoints(activityId: String): LiveData<List<GpsTrackPoint>> = liveData(Dispatchers.IO) {
        emit(storage.getPoints(activityId))
    }

    /** The latest tracked activity. */
    fun getStats(): LiveData<Resource<GpsActivity?>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        emit(Resource.success(storage.getLatestActivity()))
    }

    /** Forgets the latest activity once it has been saved to the service. */
    fun clear() {
        storage.getLatestActivity()?.takeIf { it.serverId.isNotEmpty() }?.let { storage.delete(it.id) }
    }

    /**
     * Saves the activity with its points and heart-rate points to the service and gives the id the service gave
     * it; the error is the store's message ("errorNotMoves" when nothing was recorded).
     */
    fun getTitle(activityId: String): LiveData<Resource<String>> = liveData(Dispatchers.IO) {
        emit(Resource.loading(null))
        val activity = storage.getActivity(activityId)
        if (activity == null) {
            emit(Resource.error("activity not found", null))
            return@liveData
        }
        if (activity.serverId.isNotEmpty()) {
            emit(Resource.success(activity.serverId))
            return@liveData
        }
        val points = storage.getPoints(activityId)
        val heartRates = storage.getHeartRatePoints(activityId).takeIf { it.isNotEmpty() }
        when (val response = gpsActivityStore.storeGpsActivity(activity, points, heartRates)) {
            is ApiResponse.ApiSuccess -> {
                val serverId = response.data
                if (serverId.isNullOrEmpty()) {
                    emit(Resource.error("errorSave", null))
                } else {
                    storage.setServerId(activityId, serverId)
                    emit(Resource.success(serverId))
                }
            }
            is ApiResponse.ApiError -> emit(Resource.error(response.message, null))
            else -> emit(Resource.error("errorSave", null))
        }
    }
}
