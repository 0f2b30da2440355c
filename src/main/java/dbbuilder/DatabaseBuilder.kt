package dbbuilder

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import utils.log

/** Builds and opens the app's Room databases; null when the file can't be opened. */
object DatabaseBuilder {

    /**
     * Builds the database [name] of class [klass] and opens it. A schema change drops the old tables. With
     * [keepBackupFile] a copy of the file is kept as "<name>.bak" before a failed file is given up;
     * [recreateOnFailure] builds it anew when opening still fails.
     */
    fun <T : RoomDatabase> build(
        context: Context,
        klass: Class<T>,
        name: String,
        recreateOnFailure: Boolean = false,
        keepBackupFile: Boolean = false
    ): T? {
        fun open(): T = Room.databaseBuilder(context.applicationContext, klass, name)
            .fallbackToDestructiveMigration()
            .build()
            .also { it.openHelper.writableDatabase }
        return try {
            open()
        } catch (e: Exception) {
            log("DatabaseBuilder: can't open $name: $e")
            val file = context.getDatabasePath(name)
            if (keepBackupFile && file.exists()) file.copyTo(context.getDatabasePath("$name.bak"), overwrite = true)
            if (recreateOnFailure) {
                context.deleteDatabase(name)
                try { open() } catch (e2: Exception) { null }
            } else null
        }
    }
}
