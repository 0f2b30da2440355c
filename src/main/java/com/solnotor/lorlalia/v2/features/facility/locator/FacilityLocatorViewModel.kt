/*
 * Adds three calls to the shared facility view model, each passing the request to a repository and
 * returning its LiveData unchanged. Leaving goes to the user repository; reading and setting the
 * favourite go to the facility repository.
 */
package com.solnotor.lorlalia.v2.features.facility.locator

import android.content.Context
import androidx.lifecycle.LiveData
import app.facility.FacilityViewModel
import resource.Resource

/** The facility screen's view model: [FacilityViewModel] plus leaving the facility and the favourite mark. */
class FacilityLocatorViewModel : FacilityViewModel() {

    /**
     * deleteData defaults to false, and the info screen relies on that default.
     */
    fun leaveFacility(context: Context, facilityId: String, deleteData: Boolean = false): LiveData<Resource<Boolean>> =
        getUserRepository(context).leaveFacility(facilityId, deleteData)

    fun isFavoriteFacility(context: Context, facilityId: String): LiveData<Resource<Boolean>> =
        getRepository(context).isFavoriteFacility(facilityId)

    /**
     * A single Boolean picks add or remove, so a checkbox state maps straight to one call.
     */
    fun setFavoriteFacility(context: Context, facilityId: String, favorite: Boolean): LiveData<Resource<Set<String>>> =
        if (favorite) getRepository(context).addFavoriteFacility(facilityId)
        else getRepository(context).removeFavoriteFacility(facilityId)
}
