package workout

import android.content.Context

/** The free workout the user has going, kept on the device until it is finished. Blocking. */
class WorkoutStorage private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("workout_session", Context.MODE_PRIVATE)

    /** A free workout session: where and when it started, and its name. */
    class Session(val facilityId: String, val startedAt: Long, val name: String)

    fun getCurrentSession(): Session? = if (!prefs.contains("startedAt")) null else
        Session(prefs.getString("facilityId", "").orEmpty(), prefs.getLong("startedAt", 0), prefs.getString("name", "").orEmpty())

    fun startSession(facilityId: String, name: String): Session {
        val session = Session(facilityId, System.currentTimeMillis(), name)
        prefs.edit().putString("facilityId", facilityId).putLong("startedAt", session.startedAt).putString("name", name).commit()
        return session
    }

    fun finishSession() {
        prefs.edit().clear().commit()
    }

    companion object {
        fun getInstance(context: Context) = WorkoutStorage(context)
    }
}
