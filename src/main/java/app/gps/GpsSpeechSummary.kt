/*
 * Builds the text spoken for a GPS point: duration, distance in metric or miles, and pace. When
 * calories are positive, a calorie grade is prepended as its own line. Each phrase comes from
 * string resources, with singular or plural variants chosen by the value. Any exception while
 * building is logged and turns the whole result into an empty string.
 */
package app.gps

import android.content.Context
import android.util.Log
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import gps.GpsTrackPoint
import numbers.Digits
import preferences.SharedPrefs
import units.DistanceUnits
import aj.NumberUtils
import utils.TimeUtils

object GpsSpeechSummary {
    /**
     * Reads the outdoor flag from shared preferences, treating an unset value as enabled.
     */
    fun isOutdoorEnabled(context: Context): Boolean {
        return SharedPrefs.getPreferences(context).getBoolean("outdoor", true)
    }

    fun buildSpeech(
        context: Context,
        point: GpsTrackPoint,
        measurementSystemTypes: MeasurementSystemTypes,
        lapNumber: Int
    ): String {
        var speechSummary = ""
        try {
            val duration = point.duration

            val durationHours = TimeUtils.hours(duration)
            val durationMinutes = TimeUtils.minutes(duration)
            // Duration is treated as milliseconds here: 125000 gives 125 % 60 = 5 seconds.
            val durationSeconds = Digits.round(duration / 1000 % 60)

            speechSummary += context.getString(R.string.physical_property_duration)
            // Hours are spoken only when non-zero, while minutes and seconds are always spoken, so
            // 45 seconds reads as zero minutes and 45 seconds.
            if (durationHours > 0) {
                var hoursStr = context.getString(R.string.gps_speech_summary_hour)
                if (durationHours != 1) {
                    hoursStr = durationHours.toString() + " " +
                            context.getString(R.string.gps_speech_time_hours)
                }
                speechSummary += " $hoursStr"
            }

            var minutesStr = context.getString(R.string.gps_speech_summary_minute)
            if (durationMinutes != 1) {
                minutesStr =
                    context.getString(R.string.gps_speech_summary_minutes, durationMinutes.toString())
            }
            speechSummary += " $minutesStr"

            var secondsStr = context.getString(R.string.gps_speech_summary_second)
            if (durationSeconds != 1) {
                secondsStr =
                    context.getString(R.string.gps_speech_summary_seconds, durationSeconds)
            }
            speechSummary += " $secondsStr"

            val distanceMeters = point.distance
            val distanceMiles = DistanceUnits.toMiles(distanceMeters)
            val distanceKm = TimeUtils.kilometers(distanceMeters)
            speechSummary += ".\n" + context.getString(R.string.physical_property_hdistance) + " "

            // Measurement systems are compared by their string form; anything other than Metric is
            // spoken in miles.
            if (measurementSystemTypes.toString() == MeasurementSystemTypes.Metric.toString()) {
                // Whole kilometres are spoken when the kilometre value is non-zero; otherwise the
                // raw metre count is spoken.
                if (distanceKm != 0) {
                    speechSummary += if (distanceKm == 1) {
                        context.getString(R.string.gps_speech_summary_km)
                    } else {
                        context.getString(R.string.gps_speech_summary_kms, distanceKm.toString())
                    }
                } else {
                    speechSummary += context.getString(
                        R.string.gps_speech_summary_ms, distanceMeters.toString())
                }
            } else if (NumberUtils.round(distanceMiles, 2) == 1.0) {
                speechSummary += context.getString(R.string.gps_speech_summary_mi)
            } else {
                speechSummary += context.getString(
                    R.string.gps_speech_summary_mis,
                    NumberUtils.round(distanceMiles, 2).toString()
                )
            }

            // Duration times 1000 divided by metres gives time per kilometre in the duration's
            // units; for US standard this is converted to time per mile.
            var pace = duration * 1000 / distanceMeters
            if (measurementSystemTypes.toString() == MeasurementSystemTypes.UsStandard.toString()) {
                pace = DistanceUnits.paceToMile(pace)
            }
            val hoursPace = TimeUtils.hours(pace)
            val minutesPace = TimeUtils.minutes(pace)
            val secondsPace = TimeUtils.seconds(pace)

            speechSummary += ".\n" + context.getString(R.string.common_pace)
            // When the pace reaches an hour, only the singular hour phrase is added, without a
            // count.
            if (hoursPace > 0) {
                speechSummary += " " + context.getString(R.string.gps_speech_summary_hour)
            }
            // Pace minutes and seconds are spoken only after the first lap.
            if (lapNumber > 1) {
                var speakMinutes = context.getString(R.string.gps_speech_summary_minute)
                if (minutesPace != 1) {
                    speakMinutes =
                        context.getString(R.string.gps_speech_summary_minutes, minutesPace.toString())
                }
                speechSummary += " $speakMinutes"

                var speakSeconds = context.getString(R.string.gps_speech_summary_second)
                if (secondsPace != 1) {
                    speakSeconds =
                        context.getString(R.string.gps_speech_summary_seconds, secondsPace)
                }
                speechSummary += " $speakSeconds"
            }

            var grade = ""
            if (point.calories > 0.0) {
                // Thresholds are checked from the top: 550 and above is excellent, 100 up to 550
                // is great, and anything above 0 is good.
                grade = when {
                    point.calories >= 1800 -> context.getString(R.string.gps_speech_summary_excellent)
                    point.calories >= 550 -> context.getString(R.string.gps_speech_summary_excellent)
                    point.calories >= 100 -> context.getString(R.string.gps_speech_summary_great)
                    point.calories > 0 -> context.getString(R.string.gps_speech_summary_good)
                    else -> ""
                }
                grade += " " + context.getString(
                    R.string.gps_speech_summary_calories, point.calories.toString())
                grade += "."
            }
            if (grade.isNotBlank()) {
                // The grade line goes first, ahead of the duration.
                speechSummary = "$grade\n$speechSummary"
            }
        } catch (ex: Exception) {
            Log.e("GPS", "speakOut", ex)
            // A failure anywhere discards the partial text so that nothing half-built is spoken.
            speechSummary = ""
        }
        return speechSummary
    }
}
