/*
 * Copies a GeoFacilityItem's fields one to one into a FacilitySummary; only the type string is
 * turned into an enum constant.
 */
package converter

import com.solnotor.lorlalia.sdk.android.core.model.FacilitySummary
import com.solnotor.lorlalia.sdk.android.core.model.FacilityTypes
import com.solnotor.lorlalia.sdk.android.core.model.GeoFacilityItem

/** Turns a geo search item into the summary the lists show. */
object FacilitySummaryConverter {
    /**
     * The type string is compared with each FacilityTypes name, ignoring case; a string that
     * matches none gives a null type.
     */
    fun convert(item: GeoFacilityItem): FacilitySummary = FacilitySummary(
        id = item.id,
        name = item.name,
        url = item.url,
        chainId = item.chainId,
        address = item.address,
        latitude = item.latitude,
        longitude = item.longitude,
        distance = item.distance,
        isClosed = item.isClosed,
        facilityType = FacilityTypes.values().firstOrNull { it.name.equals(item.facilityType, true) },
    )
}
