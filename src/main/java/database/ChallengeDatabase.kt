/*
 * Keeps the user's challenges in one Room table as Gson JSON, split by the closed flag, so an open
 * and a closed challenge with the same id can both be stored. Each writer replaces one whole group
 * inside a transaction. Readers either look up a single row by id or decode a whole group.
 * getInstance hands out one database per application context. If the first open fails, it deletes
 * the file and builds the database again from scratch.
 */
package database

import android.content.Context
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import com.google.gson.GsonBuilder
import com.solnotor.lorlalia.sdk.android.challenges.model.Challenge
import com.solnotor.lorlalia.sdk.android.challenges.model.ClosedChallenge

/** A stored challenge (running or upcoming) or closed challenge, kept as the service's JSON. */
@Entity(tableName = "challenges", primaryKeys = ["id", "closed"])
data class ChallengeRow(val id: String, val closed: Boolean, val data: String)

/** The user's challenges and closed challenges as last fetched, for lookups by id (push notifications). */
@Database(entities = [ChallengeRow::class], version = 1, exportSchema = true)
abstract class ChallengeDatabase : RoomDatabase() {

    /**
     * Rows are addressed by the pair (id, closed), and every query filters on closed, so the open
     * and closed groups never mix.
     */
    @Dao
    abstract class ChallengeDao {
        /**
         * REPLACE lets a row with an existing id and closed flag overwrite the stored one. For
         * example, if a list holds id "7" twice, the row written later is the one kept.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        abstract fun insert(rows: List<ChallengeRow>)

        /**
         * A null id is bound as SQL NULL, and NULL = NULL is not true in SQL, so such a lookup
         * finds no row. At most one row can match, because (id, closed) is the primary key.
         */
        @Query("SELECT * FROM challenges WHERE id = :id AND closed = :closed")
        abstract fun find(id: String?, closed: Boolean): ChallengeRow?

        @Query("SELECT * FROM challenges WHERE closed = :closed")
        abstract fun getAll(closed: Boolean): List<ChallengeRow>

        /**
         * Removes only one group: false clears the open challenges and true clears the closed
         * ones.
         */
        @Query("DELETE FROM challenges WHERE closed = :closed")
        abstract fun deleteAll(closed: Boolean)
    }

    abstract fun challengeDao(): ChallengeDao

    /**
     * Decodes the stored JSON with the same Gson instance that wrote it. Returns null when no open
     * row has this id.
     */
    fun findChallenge(id: String?): Challenge? = challengeDao().find(id, false)?.let { gson.fromJson(it.data, Challenge::class.java) }

    /**
     * Same as findChallenge, but it reads only rows stored with closed = true and decodes them as
     * ClosedChallenge.
     */
    fun findClosedChallenge(id: String?): ClosedChallenge? =
        challengeDao().find(id, true)?.let { gson.fromJson(it.data, ClosedChallenge::class.java) }

    /**
     * Returns null rather than an empty list when no open challenges are stored. The order is not
     * guaranteed, since the query has no ORDER BY.
     */
    fun getChallenges(): List<Challenge>? =
        challengeDao().getAll(false).map { gson.fromJson(it.data, Challenge::class.java) }.takeIf { it.isNotEmpty() }

    /**
     * Returns null when the closed group is empty, the same way getChallenges does.
     */
    fun getClosedChallenges(): List<ClosedChallenge>? =
        challengeDao().getAll(true).map { gson.fromJson(it.data, ClosedChallenge::class.java) }.takeIf { it.isNotEmpty() }

    /** Replaces the stored challenges with [list]. */
    fun setChallenges(list: List<Challenge>) {
        // The delete and the insert run in one transaction. A reader never sees the group empty
        // between them, and a failing insert leaves the old rows in place. For example, with open
        // ids A and B stored, setChallenges([B, C]) leaves B and C. An empty list clears the
        // group, and closed rows are not touched.
        runInTransaction(Runnable {
            challengeDao().deleteAll(false)
            challengeDao().insert(list.map { ChallengeRow(it.id, false, gson.toJson(it)) })
        })
    }

    /** Replaces the stored closed challenges with [list]. */
    fun setClosedChallenges(list: List<ClosedChallenge>) {
        // Mirrors setChallenges for the closed group, so calling it never changes the open
        // challenges.
        runInTransaction(Runnable {
            challengeDao().deleteAll(true)
            challengeDao().insert(list.map { ChallengeRow(it.id, true, gson.toJson(it)) })
        })
    }

    companion object {
        private const val DATABASE_NAME = "ChallengeDatabase"
        private val gson = GsonBuilder().create()

        @Volatile
        private var INSTANCE: Pair<Context, ChallengeDatabase>? = null

        /** The database of the app (one per application context). */
        @JvmStatic
        fun getInstance(context: Context): ChallengeDatabase {
            // Using the application context keeps the singleton from holding on to whatever
            // Activity or Service context the caller passed.
            val app = context.applicationContext
            // Fast path without locking. The context is compared by identity (===), not by equals.
            INSTANCE?.takeIf { it.first === app }?.let { return it.second }
            // Checks again under the lock, so two threads racing past the fast path build the
            // database only once.
            return synchronized(this) {
                INSTANCE?.takeIf { it.first === app }?.second ?: run {
                    // A null result means the stored file could not be opened. The file is deleted
                    // and rebuilt with recreated = true, which enables destructive fallback. The
                    // !! throws if that second attempt also fails.
                    val db = DatabaseFactory.buildDatabase(app, ChallengeDatabase::class.java, DATABASE_NAME)
                        ?: run {
                            app.deleteDatabase(DATABASE_NAME)
                            DatabaseFactory.buildDatabase(app, ChallengeDatabase::class.java, DATABASE_NAME, true)!!
                        }
                    INSTANCE = app to db
                    db
                }
            }
        }
    }
}
