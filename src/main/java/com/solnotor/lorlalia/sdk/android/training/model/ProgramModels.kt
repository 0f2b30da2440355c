package com.solnotor.lorlalia.sdk.android.training.model

import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyTypes

/** A physical activity the user can log by hand (a sport) and the properties it takes. */
class TrackingActivity(
    val id: String = "",
    val name: String = "",
    val pictureUrl: String? = null,
    val properties: List<PhysicalPropertyTypes> = emptyList()
)

/** The service's answer to a logged activity: its id and the moves and calories it counted. */
class TrackingResult(
    val id: String = "",
    val physicalActivityId: String = "",
    val moves: Int = 0,
    val calories: Double = 0.0
)

/** A label shown before a program's detail text (e.g. its level). */
class ProgramInfo(val label: String? = null)

/** A training program of the facility. */
class TrainingProgram(
    val id: String = "",
    val name: String = "",
    val subtitleInfo: ProgramInfo = ProgramInfo(),
    val subtitleDetail: String = "",
    val captionInfo: ProgramInfo = ProgramInfo(),
    val captionDetail: String = "",
    val pictureUrl: String = "",
    val workoutIds: List<String> = emptyList()
)

/** One exercise of a workout, with its preview clip. */
class Exercise(val id: String = "", val name: String = "", val videoUrl: String? = null, val duration: Int = 0)

/** A workout: a program's (its exercises, length in seconds and moves) or one the player saved. */
class Workout(
    val id: String = "",
    val name: String = "",
    val duration: Int = 0,
    val moves: Int = 0,
    val exercises: List<Exercise> = emptyList()
) {
    val countExe: Int get() = exercises.size
}

/** What a program trains for, chosen in the program wizard. */
enum class UserTrainingTargetTypes { Wellness, Sports, Aspirations }

/** The kind of workout the user prefers, picked in the wizard's sport list. */
enum class WorkoutIntensity { Cardio, Strength, Flexibility, Mixed }
