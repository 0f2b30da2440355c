/*
 * Caches service answers as Gson JSON strings in one private SharedPreferences file, one entry per
 * key: program lists under "programs_" plus a key the caller chooses, and workouts and tracking
 * activities under a prefix plus their own id. Each save replaces any entry with the same key and
 * writes asynchronously through apply(). Each getter returns null when nothing was saved under
 * that key.
 */
package com.solnotor.lorlalia.v2.data.training.program.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.training.model.TrackingActivity
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram
import com.solnotor.lorlalia.sdk.android.training.model.Workout

/** Keeps the last programs, workouts and activities the service sent, so screens show them while a new answer comes. */
class TrainingProgramStorage(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("training_programs", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun savePrograms(key: String, programs: List<TrainingProgram>) = prefs.edit().putString("programs_$key", gson.toJson(programs)).apply()

    /**
     * The TypeToken keeps the list's element type, so Gson builds TrainingProgram objects rather
     * than untyped maps.
     */
    fun getPrograms(key: String): List<TrainingProgram>? = prefs.getString("programs_$key", null)
        ?.let { gson.fromJson(it, object : TypeToken<List<TrainingProgram>>() {}.type) }

    fun saveWorkout(workout: Workout) = prefs.edit().putString("workout_${workout.id}", gson.toJson(workout)).apply()

    fun getWorkout(id: String): Workout? = prefs.getString("workout_$id", null)?.let { gson.fromJson(it, Workout::class.java) }

    fun saveTrackingActivity(activity: TrackingActivity) =
        prefs.edit().putString("activity_${activity.id}", gson.toJson(activity)).apply()

    fun getTrackingActivity(id: String): TrackingActivity? =
        prefs.getString("activity_$id", null)?.let { gson.fromJson(it, TrackingActivity::class.java) }
}
