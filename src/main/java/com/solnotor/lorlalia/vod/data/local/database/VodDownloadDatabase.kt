/*
 * Room database for download records with a single data-source accessor, opened once per process
 * through getDatabase using the same lazy, locked, delete-and-retry construction as the main VOD
 * database.
 */
package com.solnotor.lorlalia.vod.data.local.database

import android.content.Context
import androidx.room.RoomDatabase
import app.dao.VodRecordDataSource
import database.DatabaseFactory

abstract class VodDownloadDatabase : RoomDatabase() {
    abstract fun downloadDao(): VodRecordDataSource

    companion object {
        @Volatile
        private var INSTANCE: VodDownloadDatabase? = null

        fun getDatabase(context: Context): VodDownloadDatabase {
            // The fast path reads the volatile field without locking, so only callers arriving
            // before the first build contend for the lock.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                var instance = DatabaseFactory.create(context, VodDownloadDatabase::class.java, "VodDownloadDatabase")
                if (instance == null) {
                    // Opening failed: drop the stored database and create it again
                    context.deleteDatabase("VodDownloadDatabase");
                    instance = DatabaseFactory.create(context, VodDownloadDatabase::class.java, "VodDownloadDatabase", true)
                }
                INSTANCE = instance!!
                return instance
            }
        }
    }
}
