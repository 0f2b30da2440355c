package com.solnotor.lorlalia.v2.data.facility.local

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import domain.SelectedFacility

/** The facility the user works in, and the user's facilities as the last sync brought them. */
class FacilityStorage(context: Context) {
    private val prefs = context.getSharedPreferences("facility_storage", Context.MODE_PRIVATE)

    fun getSelectedFacility(): SelectedFacility? =
        prefs.getString("selected_id", null)?.let { SelectedFacility(it, prefs.getString("selected_name", null)) }

    fun setSelectedFacility(facility: SelectedFacility?) {
        prefs.edit().putString("selected_id", facility?.facilityId).putString("selected_name", facility?.facilityName).apply()
    }

    fun getFacilities(): List<Facility> =
        Gson().fromJson(prefs.getString("facilities", "[]"), object : TypeToken<List<Facility>>() {}.type)

    fun setFacilities(facilities: List<Facility>) {
        prefs.edit().putString("facilities", Gson().toJson(facilities)).apply()
    }

    fun clear() = prefs.edit().clear().apply()
}
