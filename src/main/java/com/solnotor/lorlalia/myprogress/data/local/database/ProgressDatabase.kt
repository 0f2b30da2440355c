/*
 * Builds the Room database on first use and keeps that one instance in the companion for every
 * later caller. The volatile field and the synchronized block make concurrent first calls build it
 * only once. If the first build returns null, the database file is deleted and the build runs
 * again with recreateOnFailure set.
 */
package com.solnotor.lorlalia.myprogress.data.local.database

import android.content.Context
import androidx.room.RoomDatabase
import dao.ProgressDao
import dbbuilder.DatabaseBuilder

abstract class ProgressDatabase : RoomDatabase() {
    companion object {
        private const val NAME = "ProgressDatabase"

        @Volatile
        private var instance: ProgressDatabase? = null

        fun getDatabase(context: Context): ProgressDatabase {
            return instance ?: synchronized(this) {
                instance?.let { return it }
                var db = DatabaseBuilder.build(context, ProgressDatabase::class.java, NAME,
                    keepBackupFile = true
                )
                // Opening failed: drop the database file and build it again
                if (db == null) {
                    context.deleteDatabase(NAME)
                    db = DatabaseBuilder.build(context, ProgressDatabase::class.java, NAME,
                        recreateOnFailure = true,
                        keepBackupFile = true
                    )
                }
                // If the second build also returns null, the !! throws a NullPointerException
                // instead of storing an instance.
                db!!.also { instance = it }
            }
        }
    }

    abstract val progressDao: ProgressDao
}
