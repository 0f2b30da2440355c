/*
 * Room database exposing six data-source accessors, with one process-wide instance built lazily by
 * getDatabase. The first caller creates it through DatabaseFactory under a lock. If that returns
 * null, the stored file is deleted and creation is retried with an extra true argument, and the
 * result is cached for all later callers.
 */
package com.solnotor.lorlalia.vod.data.local.database

import android.content.Context
import androidx.room.RoomDatabase
import app.dao.CategoryDataSource
import app.dao.ChannelDataSource
import app.dao.ContentBoxDataSource
import app.dao.EventDataSource
import app.dao.TrainerDataSource
import app.dao.VodDataSource
import database.DatabaseFactory

abstract class VodDatabase : RoomDatabase() {
    abstract fun vodDao(): VodDataSource
    abstract fun categoryDao(): CategoryDataSource
    abstract fun trainerDao(): TrainerDataSource
    abstract fun contentDao(): ChannelDataSource
    abstract fun routineDao(): ContentBoxDataSource
    abstract fun workoutDao(): EventDataSource

    companion object {
        @Volatile
        private var INSTANCE: VodDatabase? = null

        fun getDatabase(context: Context): VodDatabase {
            return INSTANCE ?: synchronized(this) {
                // Re-checks inside the lock so a thread that waited for it returns the instance
                // another thread just built rather than building a second one.
                INSTANCE?.let { return it }
                var instance = DatabaseFactory.create(context, VodDatabase::class.java, "VodDatabase")
                if (instance == null) {
                    // Opening failed: drop the stored database and create it again
                    context.deleteDatabase("VodDatabase");
                    instance = DatabaseFactory.create(context, VodDatabase::class.java, "VodDatabase", true)
                }
                INSTANCE = instance!!
                return instance
            }
        }
    }
}
