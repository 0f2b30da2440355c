package com.solnotor.sdk.gps.tracker.data.local

import android.content.Context
import com.solnotor.sdk.gps.tracker.data.database.GpsTrackerDatabase
import gps.GpsActivity
import gps.GpsActivityHeartRatePoint
import gps.GpsTrackPoint

/** The tracked activities kept on the device, in GpsTrackerDatabase. */
class GpsActivityTrackerStorage(context: Context) {

    private val dao = GpsTrackerDatabase.getInstance(context).getGpsActivityDao()

    fun saveActivity(activity: GpsActivity) = dao.insertActivity(activity)

    fun addPoint(point: GpsTrackPoint) = dao.insertPoint(point)

    fun addHeartRatePoint(point: GpsActivityHeartRatePoint) = dao.insertHeartRatePoint(point)

    fun getActivity(id: String): GpsActivity? = dao.getActivity(id)

    fun getLatestActivity(): GpsActivity? = dao.getLatestActivity()

    /** The activity's points, oldest first. */
    fun getPoints(activityId: String): List<GpsTrackPoint> = dao.getPointsLimited(activityId, -1)

    fun getHeartRatePoints(activityId: String): List<GpsActivityHeartRatePoint> =
        dao.getHeartRatePoints(activityId).sortedBy { it.timestamp }

    fun getUnsyncedActivities(): List<GpsActivity> = dao.getUnsyncedActivities()

    /** Records the id the service gave the saved activity. */
    fun setServerId(activityId: String, serverId: String) {
        dao.getActivity(activityId)?.let {
            it.serverId = serverId
            dao.insertActivity(it)
        }
    }

    /** Deletes the activity with its points and heart-rate points. */
    fun delete(activityId: String) {
        dao.deletePoints(activityId)
        dao.deleteHeartRatePoints(activityId)
        dao.deleteActivity(activityId)
    }
}
