/*
 * Builds a ChainFacility from a stored facility's id and name, with an empty name when it is
 * missing.
 */
package mapper

import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import directory.ChainFacility

object Converters {
    fun convert(item: FacilityItem): ChainFacility = ChainFacility(item.facilityId, item.name.orEmpty())
}
