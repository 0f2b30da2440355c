/*
 * Room database for GPS activities, their track points and heart-rate points, all reached through
 * a single DAO. `getInstance` keeps one built database together with the application context it
 * was built for and returns it while that context stays the same. Queries are allowed on the main
 * thread. A schema version change with no migration rebuilds the file empty.
 */
package com.solnotor.sdk.gps.tracker.data.database

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import gps.GpsActivity
import gps.GpsActivityHeartRatePoint
import gps.GpsTrackPoint

/** The tracker's local database: activities, their track points and heart-rate points (GpsTrackerDatabase_Impl). */
@Database(entities = [GpsActivity::class, GpsTrackPoint::class, GpsActivityHeartRatePoint::class], version = 5, exportSchema = false)
abstract class GpsTrackerDatabase : RoomDatabase() {

    /**
     * Room provides the implementation of this accessor and of the DAO.
     */
    abstract fun getGpsActivityDao(): GpsActivityDao

    @Dao
    abstract class GpsActivityDao {
        abstract fun insertActivity(activity: GpsActivity)
        abstract fun insertPoint(point: GpsTrackPoint)
        abstract fun insertHeartRatePoint(point: GpsActivityHeartRatePoint)
        abstract fun deleteActivity(id: String?)
        abstract fun deletePoints(id: String?)
        abstract fun deleteHeartRatePoints(id: String?)
        abstract fun getActivity(id: String?): GpsActivity?
        abstract fun getPoints(activityId: String?): List<GpsTrackPoint>
        abstract fun getHeartRatePoints(activityId: String?): List<GpsActivityHeartRatePoint>
        abstract fun getUnsyncedActivities(): List<GpsActivity>
        abstract fun getPointsLimited(activityId: String?, limit: Int): List<GpsTrackPoint>
        abstract fun getLatestActivity(): GpsActivity?
    }

    companion object {
        @Volatile
        private var instance: Pair<Context, GpsTrackerDatabase>? = null

        /** One database per application context. */
        fun getInstance(context: Context): GpsTrackerDatabase = synchronized(this) {
            val app = context.applicationContext
            // The database is reused only for the identical application context object; any other
            // context builds a new one and replaces the stored pair.
            // `fallbackToDestructiveMigration` drops stored data when the version (now 5) changes
            // without a migration.
            instance?.takeIf { it.first === app }?.second
                ?: Room.databaseBuilder(app, GpsTrackerDatabase::class.java, "gps_tracker.db")
                    .allowMainThreadQueries().fallbackToDestructiveMigration().build()
                    .also { instance = app to it }
        }
    }
}
