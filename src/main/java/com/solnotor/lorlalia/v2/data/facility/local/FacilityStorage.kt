/*
 * Keeps facility data in one preferences file: the selected facility's id and name as plain
 * strings, and everything else as Gson JSON. The JSON covers the facility list, per-id entries
 * under the profile_, facility_ and staff_ prefixes, a favourites set and a visit log. The read
 * and write helpers serialize single objects under one key. Most writes use apply and return
 * before the data reaches disk. The favourite updates use commit and pass its result back to the
 * caller.
 */
package com.solnotor.lorlalia.v2.data.facility.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import domain.SelectedFacility
import domain.StaffMember
import domain.VisitLog

/** The facility the user works in, and the user's facilities as the last sync brought them. */
class FacilityStorage(context: Context) {
    private val prefs = context.getSharedPreferences("facility_storage", Context.MODE_PRIVATE)

    /**
     * A selection exists only when an id is stored; its name may still be null.
     */
    fun getSelectedFacility(): SelectedFacility? =
        prefs.getString("selected_id", null)?.let { SelectedFacility(it, prefs.getString("selected_name", null)) }

    fun setSelectedFacility(facility: SelectedFacility?) {
        // Passing null stores null for both keys, and SharedPreferences treats that as removing
        // them, which clears the selection.
        prefs.edit().putString("selected_id", facility?.facilityId).putString("selected_name", facility?.facilityName).apply()
    }

    /**
     * The default "[]" gives an empty list when nothing has been saved.
     */
    fun getFacilities(): List<Facility> =
        Gson().fromJson(prefs.getString("facilities", "[]"), object : TypeToken<List<Facility>>() {}.type)

    fun setFacilities(facilities: List<Facility>) {
        prefs.edit().putString("facilities", Gson().toJson(facilities)).apply()
    }

    /** The public profiles fetched so far, by facility id. */
    fun getFacilityPublicProfile(facilityId: String): FacilityPublicProfile? = read<FacilityPublicProfile>("profile_$facilityId")

    fun saveFacilityPublicProfile(profile: FacilityPublicProfile) = write("profile_${profile.facilityId}", profile)

    /** The public profile of the selected facility, when it has been fetched. */
    fun getSelectedFacilityPublicProfile(): FacilityPublicProfile? =
        getSelectedFacility()?.facilityId?.let { getFacilityPublicProfile(it) }

    /**
     * The set returned by getStringSet must not be modified, so a copy is returned.
     */
    fun getFavoriteFacilities(): Set<String> = prefs.getStringSet("favorites", emptySet())!!.toSet()

    /** Adds a favourite; false when it already was one. */
    fun addFavoriteFacility(facilityId: String): Boolean {
        val favorites = getFavoriteFacilities()
        if (facilityId in favorites) return false
        // A new set is written rather than changing the stored one. The result is false when the
        // write fails.
        return prefs.edit().putStringSet("favorites", favorites + facilityId).commit()
    }

    /** Removes a favourite; false when it was not one. */
    fun removeFavoriteFacility(facilityId: String): Boolean {
        val favorites = getFavoriteFacilities()
        if (facilityId !in favorites) return false
        return prefs.edit().putStringSet("favorites", favorites - facilityId).commit()
    }

    /**
     * Holds a single facility id, which each call to the setter overwrites.
     */
    fun getLastFacilityIdCheckedForTgAppMigration(): String? = prefs.getString("tgapp_migration_checked", null)

    fun setLastFacilityIdCheckedForTgAppMigration(facilityId: String) {
        prefs.edit().putString("tgapp_migration_checked", facilityId).apply()
    }

    fun getFacilityByFacilityIdNew(facilityId: String): Facility? = read<Facility>("facility_$facilityId")

    fun setFacilityByFacilityIdNew(facility: Facility) = write("facility_${facility.facilityId}", facility)

    fun getAllVisitLog(): List<VisitLog> =
        Gson().fromJson(prefs.getString("visit_log", "[]"), object : TypeToken<List<VisitLog>>() {}.type)

    fun addVisitLog(visit: VisitLog) {
        // Appends by reading the whole log, adding one entry and re-encoding the full list.
        prefs.edit().putString("visit_log", Gson().toJson(getAllVisitLog() + visit)).apply()
    }

    fun getStaff(staffId: String): StaffMember? = read<StaffMember>("staff_$staffId")

    fun saveStaff(staff: StaffMember) = write("staff_${staff.id}", staff)

    /**
     * The inline reified type gives T::class.java, which suits non-generic types only.
     */
    private inline fun <reified T> read(key: String): T? = prefs.getString(key, null)?.let { Gson().fromJson(it, T::class.java) }

    private fun write(key: String, value: Any) = prefs.edit().putString(key, Gson().toJson(value)).apply()

    /**
     * Removes every key in this file, including the favourites and the migration marker.
     */
    fun clear() = prefs.edit().clear().apply()
}
