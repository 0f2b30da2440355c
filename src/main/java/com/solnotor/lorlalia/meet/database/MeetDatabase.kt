/*
 * Room database holding HeartRatePoint rows, shared as a lazily built process-wide singleton.
 * getDatabase returns the cached instance, or builds one under a lock, deleting the stored
 * database and building again when the first build yields null. HeartRateDao inserts points and
 * reads the points for one externalId sorted by timestamp.
 */
package com.solnotor.lorlalia.meet.database

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import heartrate.HeartRatePoint
import database.DatabaseFactory

@Database(entities = [HeartRatePoint::class], version = 1, exportSchema = true)
abstract class MeetDatabase : RoomDatabase() {
    companion object {
        /**
         * Volatile so threads reading instance outside the lock see the instance written inside
         * it.
         */
        @Volatile
        private var INSTANCE: MeetDatabase? = null
        val instance: MeetDatabase?
            get() = INSTANCE

        private const val DATABASE_NAME = "MeetDatabase"

        private fun setInstance(db: MeetDatabase) {
            INSTANCE = db
        }

        fun getDatabase(context: Context): MeetDatabase {
            return instance ?: synchronized(this) {
                // Second check inside the lock: a thread that waited while another built the
                // database returns that instance instead of building a second one.
                instance?.let { return it }
                var db: MeetDatabase? = DatabaseFactory.buildDatabase(context, MeetDatabase::class.java, DATABASE_NAME)

                if (db == null) {
                    // Opening failed: delete the stored database and build it again
                    context.deleteDatabase(DATABASE_NAME)

                    db = DatabaseFactory.buildDatabase(context, MeetDatabase::class.java, DATABASE_NAME, true)
                }
                setInstance(db!!)
                db
            }
        }
    }

    @Dao
    abstract class HeartRateDao {
        /**
         * With IGNORE, a point whose key conflicts with an existing row is dropped without error.
         */
        @Insert(onConflict = OnConflictStrategy.IGNORE)
        abstract suspend fun insert(heartRatePoint: HeartRatePoint)

        @Query("SELECT * FROM heartratepoints WHERE externalId = :externalId ORDER BY timestamp")
        abstract suspend fun getHeartRatePoints(externalId: String): List<HeartRatePoint>
    }

    abstract fun heartRateDao(): MeetDatabase.HeartRateDao
}
