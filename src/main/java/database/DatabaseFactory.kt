/*
 * Wraps Room's builder so that a database that fails to build or open comes back as null instead
 * of an exception. buildDatabase only forwards to create.
 */
package database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/** Builds the app's Room databases; null when the stored database can't be opened. */
object DatabaseFactory {
    /**
     * The database is opened for writing inside the try, so a bad file or a failed schema check
     * shows up here as null rather than at the first query. recreated enables destructive
     * fallback. Only Exception is caught, so an Error still propagates.
     */
    fun <T : RoomDatabase> create(context: Context, type: Class<T>, name: String, recreated: Boolean = false): T? =
        try {
            Room.databaseBuilder(context.applicationContext, type, name)
                .apply { if (recreated) fallbackToDestructiveMigration() }
                .build()
                .also { it.openHelper.writableDatabase }
        } catch (e: Exception) {
            null
        }

    fun <T : RoomDatabase> buildDatabase(context: Context, type: Class<T>, name: String, recreated: Boolean = false): T? =
        create(context, type, name, recreated)
}
