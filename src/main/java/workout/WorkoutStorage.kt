package workout

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.solnotor.lorlalia.sdk.android.training.model.Exercise

/**
 * The free workout the user has going, kept on the device until it is finished. Blocking. A started and a finished
 * session are told to the app as the workout engine tells them (the Application passes them on as local changes).
 */
class WorkoutStorage private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("workout_session", Context.MODE_PRIVATE)
    private val broadcasts = LocalBroadcastManager.getInstance(context.applicationContext)
    private val gson = Gson()

    /** A free workout session: where and when it started, its name and the exercises added to it. */
    class Session(val facilityId: String, val startedAt: Long, val name: String, val exercises: List<Exercise> = emptyList())

    fun getCurrentSession(): Session? = if (!prefs.contains("startedAt")) null else
        Session(prefs.getString("facilityId", "").orEmpty(), prefs.getLong("startedAt", 0), prefs.getString("name", "").orEmpty(),
            gson.fromJson(prefs.getString("exercises", "[]"), Array<Exercise>::class.java).toList())

    fun startSession(facilityId: String, name: String): Session {
        val session = Session(facilityId, System.currentTimeMillis(), name)
        prefs.edit().putString("facilityId", facilityId).putLong("startedAt", session.startedAt).putString("name", name).remove("exercises").commit()
        broadcasts.sendBroadcast(Intent(SESSION_UPDATED))
        return session
    }

    /** Adds [exercise] to the session under way; the answer is the session with it. */
    fun addExercise(exercise: Exercise): Session? {
        val session = getCurrentSession()?.let { Session(it.facilityId, it.startedAt, it.name, it.exercises + exercise) } ?: return null
        prefs.edit().putString("exercises", gson.toJson(session.exercises)).commit()
        broadcasts.sendBroadcast(Intent(SESSION_UPDATED))
        return session
    }

    fun finishSession() {
        prefs.edit().clear().commit()
        broadcasts.sendBroadcast(Intent(SESSION_CLOSED))
    }

    companion object {
        const val SESSION_UPDATED = "com.solnotor.lorlalia.sdk.android.tg_workout_engine.DISPLAY_WORKOUT_SESSION_UPDATED"
        const val SESSION_CLOSED = "com.solnotor.lorlalia.sdk.android.tg_workout_engine.DISPLAY_WORKOUT_SESSION_CLOSED"

        fun getInstance(context: Context) = WorkoutStorage(context)
    }
}
