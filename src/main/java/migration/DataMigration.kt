package migration

import android.content.Context
import preferences.SharedPrefs

/**
 * Brings the data an older version stored up to the current format. Versions before 27 kept the facility the
 * user works in among the default preferences; it now lives in the facility storage.
 */
class DataMigration(private val context: Context) {
    fun migrate() {
        val prefs = SharedPrefs.get(context)
        val id = prefs.getString("selected_facility_id", null) ?: return
        val storage = com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage(context)
        if (storage.getSelectedFacility() == null) {
            storage.setSelectedFacility(domain.SelectedFacility(id, prefs.getString("selected_facility_name", null)))
        }
        prefs.edit().remove("selected_facility_id").remove("selected_facility_name").apply()
    }
}
