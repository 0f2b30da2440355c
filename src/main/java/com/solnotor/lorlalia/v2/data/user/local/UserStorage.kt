/*
 * Keeps the user's data on the phone in two private SharedPreferences files: the profile JSON in
 * one, and everything else in the other as Gson JSON under keys built from a prefix and an id or a
 * day. Every write to the second file also records its time under the same key plus "@". The
 * freshness checks compare such a stored time against a one-hour limit, so callers can show stored
 * data and ask the service again only when it is stale. Reads return null when a key is missing or
 * its JSON does not parse.
 */
package com.solnotor.lorlalia.v2.data.user.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.biometrics.model.BiometricTypes
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import com.solnotor.lorlalia.v2.data.user.local.model.UserActionPlan
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.data.user.local.model.result.Activity
import local.FacilityActions
import local.FacilityActionsData
import local.HeartRateSample
import local.Language
import local.TimeZone
import local.UserCounter
import local.UserDetails
import tracking.GpsPoint
import tracking.HrPoint
import tracking.HrZone
import tracking.OutdoorActivity
import tracking.TrackingActivity
import userdata.Leaderboard
import java.lang.reflect.Type
import java.util.Date

/** The signed-in user's profile as the service last sent it (JSON), and the user's other data kept on the phone. */
class UserStorage(context: Context) {
    /**
     * Holds only the profile JSON, so hasUser checks a single key.
     */
    private val prefs = context.getSharedPreferences("user_storage", Context.MODE_PRIVATE)
    /**
     * Holds everything written by write, with its "@" timestamps and the action-plan day markers.
     */
    private val data = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
    /**
     * Dates are written as epoch milliseconds and read back from that number, so a stored Date
     * keeps its exact instant.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { d, _, _ -> JsonPrimitive(d.time) })
        .registerTypeAdapter(Date::class.java, JsonDeserializer { j, _, _ -> Date(j.asLong) })
        .create()

    /**
     * Stores the JSON as given without parsing it; getUserProfile later returns null if it does
     * not parse.
     */
    fun saveUserProfile(json: String) = prefs.edit().putString("profile", json).apply()

    fun saveUserProfile(profile: UserProfile) = saveUserProfile(gson.toJson(profile))

    fun getUserProfileJson(): String? = prefs.getString("profile", null)

    /**
     * True as soon as the profile key exists, even if its JSON would not parse.
     */
    fun hasUser(): Boolean = prefs.contains("profile")

    /**
     * Empties both files, which also drops every timestamp, so each isOld check afterwards reports
     * its data as old.
     */
    fun clear() {
        prefs.edit().clear().apply()
        data.edit().clear().apply()
    }

    /** The stored profile, or null when none is stored. */
    fun getUserProfile(): UserProfile? =
        getUserProfileJson()?.let { runCatching { Gson().fromJson(it, UserProfile::class.java) }.getOrNull() }

    /**
     * Any parse failure, such as JSON saved in a shape the type no longer matches, becomes null,
     * the same as a missing key.
     */
    private fun <T> read(key: String, type: Type): T? =
        data.getString(key, null)?.let { runCatching { gson.fromJson<T>(it, type) }.getOrNull() }

    /**
     * The reified type lets callers write read<List<GpsPoint>>(key) and keep the list's element
     * type.
     */
    private inline fun <reified T> read(key: String): T? = read(key, object : TypeToken<T>() {}.type)

    /**
     * The value and its save time go in one edit; the time sits under the key plus "@" for isOld.
     */
    private fun write(key: String, value: Any?) =
        data.edit().putString(key, gson.toJson(value)).putLong("$key@", System.currentTimeMillis()).apply()

    /** True when [key] was never stored or was stored more than [maxAgeMs] ago. */
    private fun isOld(key: String, maxAgeMs: Long) = System.currentTimeMillis() - data.getLong("$key@", 0) > maxAgeMs

    // Outdoor activities, their points and zones
    fun addOrUpdateOutdoorActivity(activity: OutdoorActivity) = write("outdoor_${activity.id}", activity)
    fun getOutdoorActivity(id: String): OutdoorActivity? = read("outdoor_$id")
    /**
     * Groups the points by activity id and replaces each activity's stored list with its group, so
     * one call can carry points of several activities.
     */
    fun addOutdoorGpsPoints(points: List<GpsPoint>) =
        points.groupBy { it.activityId }.forEach { (id, list) -> write("gps_$id", list) }
    /** The activity's points; null while the activity itself is not stored. */
    fun getOutdoorGpsPoints(id: String): List<GpsPoint>? =
        read<List<GpsPoint>>("gps_$id") ?: getOutdoorActivity(id)?.let { emptyList() }
    fun addOutdoorHrPoints(points: List<HrPoint>) =
        points.groupBy { it.activityId }.forEach { (id, list) -> write("hr_$id", list) }
    fun getOutdoorHrPoints(id: String): List<HrPoint>? =
        read<List<HrPoint>>("hr_$id") ?: getOutdoorActivity(id)?.let { emptyList() }
    fun addHrZones(zones: List<HrZone>) = zones.groupBy { it.activityId }.forEach { (id, list) -> write("zones_$id", list) }
    /**
     * Like the GPS and heart-rate points: the stored zones, an empty list when only the activity
     * is stored, otherwise null.
     */
    fun getHrZones(id: String): List<HrZone>? = read<List<HrZone>>("zones_$id") ?: getOutdoorActivity(id)?.let { emptyList() }

    // Totals
    fun getUserCounter(): UserCounter? = read("counter")
    fun updateUserCounter(counter: UserCounter) = write("counter", counter)

    // Action plans, by local id
    private fun actionPlans(): Map<String, UserActionPlan> = read("action_plans") ?: emptyMap()
    /**
     * All plans live in one map under "action_plans". Adding one reads the map, puts the plan
     * under its id, replacing any plan with that id, and writes the whole map back.
     */
    fun addOrUpdateUserActionPlan(plan: UserActionPlan) = write("action_plans", actionPlans() + (plan.id to plan))
    /**
     * associateBy keeps the last plan when the list holds two with the same id.
     */
    fun addOrUpdateUserActionPlans(plans: List<UserActionPlan>) = write("action_plans", actionPlans() + plans.associateBy { it.id })
    fun getActionPlanByLocalId(id: String): UserActionPlan? = actionPlans()[id]
    /** The plan actions stored for the day of [date]; null when that day was never loaded. */
    fun getUserActionPlans(date: Date): List<UserActionPlan>? {
        // A day never marked as loaded reads as 0, so the caller gets null and knows to ask the
        // service, rather than an empty list that would mean no plans.
        if (data.getLong("action_plans_day_${day(date)}", 0) == 0L) return null
        // Plans without a date never match a day.
        return actionPlans().values.filter { it.date != null && day(it.date) == day(date) }
    }
    /**
     * Marks the day with the current time. getUserActionPlans and mustUpdateUserActionPlans read
     * this marker, not the map's "@" timestamp.
     */
    fun setUserActionPlansLoaded(date: Date) = data.edit().putLong("action_plans_day_${day(date)}", System.currentTimeMillis()).apply()
    /**
     * An unmarked day reads as 0, so the difference is the whole current time and the day always
     * counts as due.
     */
    fun mustUpdateUserActionPlans(date: Date) =
        System.currentTimeMillis() - data.getLong("action_plans_day_${day(date)}", 0) > UPDATE_MS

    // Biometrics
    fun getLastBiometricsMeasurement(type: BiometricTypes): HeartRateSample? = read("biometric_$type")
    /**
     * Samples without a type are dropped. For each type only the sample with the latest date is
     * written, replacing the one stored before.
     */
    fun addOrUpdateBiometricsMeasurement(samples: List<HeartRateSample>) =
        samples.filter { it.type != null }.groupBy { it.type }.forEach { (type, list) -> write("biometric_$type", list.maxByOrNull { it.date }) }

    // Facility actions
    fun getUserFacilityActions(facilityId: String): FacilityActionsData? = read("facility_actions_$facilityId")
    fun addOrUpdateUserFacilityActions(actions: FacilityActionsData) = write("facility_actions_${actions.facilityId}", actions)
    /**
     * Due when the facility's actions were never stored or were stored more than an hour ago.
     */
    fun mustUpdateUserFacilityActions(facilityId: String) = isOld("facility_actions_$facilityId", UPDATE_MS)
    fun getFacilityActionsCatalog(facilityId: String): List<FacilityActions>? = read("facility_catalog_$facilityId")
    fun setFacilityActionsCatalog(facilityId: String, actions: List<FacilityActions>) = write("facility_catalog_$facilityId", actions)

    // Participation in calendar events, by event and day
    fun getTrackingActivity(calendarEventId: String, date: Date): TrackingActivity? = read("tracking_${calendarEventId}_${day(date)}")
    /**
     * The key uses the activity's partitionDate, while getTrackingActivity builds it from
     * day(date). A stored activity is found only when its partitionDate equals that day's yyyyMMdd
     * number.
     */
    fun addTrackingActivity(activity: TrackingActivity) =
        write("tracking_${activity.calendarEventId}_${activity.partitionDate}", activity)

    // Leaderboard of the selected facility
    fun getLeaderboard(): Leaderboard? = read("leaderboard")
    fun setLeaderboard(leaderboard: Leaderboard) = write("leaderboard", leaderboard)
    fun mustUpdateLeaderboard() = isOld("leaderboard", UPDATE_MS)

    // Facilities, people, activities, languages and time zones
    fun getFacilityItems(): List<FacilityItem>? = read("facility_items")
    fun setFacilityItems(items: List<FacilityItem>) = write("facility_items", items)
    fun getUserDetails(userId: String): UserDetails? = read("user_details_$userId")
    fun setUserDetails(details: UserDetails) = write("user_details_${details.userId}", details)
    /**
     * A null facility id gives the key "facility_users_null", which every call with null shares.
     */
    fun getFacilityUsers(facilityId: String?): List<UserDetails>? = read("facility_users_$facilityId")
    fun setFacilityUsers(facilityId: String?, users: List<UserDetails>) = write("facility_users_$facilityId", users)
    /**
     * Only the exact same start and end days find the list; an overlapping range is a different
     * key.
     */
    fun getActivities(start: Date, end: Date): List<Activity>? =
        read<List<Activity>>("activities_${day(start)}_${day(end)}")
    /**
     * Writes the range's list and also each activity under its own id, so getActivity finds
     * activities that were loaded only as part of a range.
     */
    fun setActivities(start: Date, end: Date, activities: List<Activity>) {
        write("activities_${day(start)}_${day(end)}", activities)
        activities.forEach { write("activity_${it.id}", it) }
    }
    fun getActivity(id: String): Activity? = read("activity_$id")
    fun setActivity(activity: Activity) = write("activity_${activity.id}", activity)
    fun getLanguages(): List<Language>? = read("languages")
    fun setLanguages(languages: List<Language>) = write("languages", languages)
    fun getTimeZones(): List<TimeZone>? = read("time_zones")
    fun setTimeZones(zones: List<TimeZone>) = write("time_zones", zones)

    /**
     * UPDATE_MS is 60 × 60 × 1000 = 3,600,000 ms, one hour. day() turns its eight-digit yyyyMMdd
     * text into an Int, so earlier days give smaller numbers.
     */
    companion object {
        /** Stored lists older than this are asked again from the service. */
        const val UPDATE_MS = 60 * 60 * 1000L

        /** The day of [date] as yyyyMMdd, in the phone's time zone. */
        fun day(date: Date): Int = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(date).toInt()
    }
}
