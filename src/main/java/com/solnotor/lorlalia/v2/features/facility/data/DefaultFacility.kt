/*
 * Gives a default FacilityInterface in which every hook completes at once. Join and change return
 * the FacilityResult they were given. Privacy consents come back as an empty success list, and an
 * update reports success true. Each LiveData is created with its value already set, so an observer
 * receives it as soon as it attaches. The three facility-info overloads differ only in where they
 * read the id before opening the facility locator info screen. The class is open so a module can
 * override single hooks.
 */
package com.solnotor.lorlalia.v2.features.facility.data

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import result.FacilityResult
import com.solnotor.lorlalia.sdk.android.apis.model.exrp.person.CustomPrivacyConsent
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.core.model.FacilitySummary
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import com.solnotor.lorlalia.v2.features.facility.locator.FacilityLocatorInfoActivity
import resource.Resource

open class DefaultFacility : FacilityInterface{
    /**
     * Needs no setup, so the body is empty.
     */
    override fun onCreate(context: Context) {
    }

    override fun onSuccessJoinFacility(context: Context, isFromGdpr: Boolean, facility: FacilityPublicProfile, data: FacilityResult): LiveData<FacilityResult> {
        // setValue delivers synchronously and, as LiveData requires, must be called on the main
        // thread.
        val result: MutableLiveData<FacilityResult> = MutableLiveData()
        result.setValue(data)
        return result
    }

    override fun onSuccessChangeFacility(context: Context, data: FacilityResult): LiveData<FacilityResult> {
        val result: MutableLiveData<FacilityResult> = MutableLiveData()
        result.setValue(data)
        return result
    }

    override fun onClickFacilityInfo(activity: FragmentActivity, facilityItem: Facility) {
        activity.startActivity(FacilityLocatorInfoActivity.createIntent(activity, facilityItem.id))
    }

    override fun onClickFacilityInfo(activity: FragmentActivity, facilityItem: FacilityItem) {
        activity.startActivity(FacilityLocatorInfoActivity.createIntent(activity, facilityItem.facilityId))
    }

    override fun onClickFacilityInfo(activity: FragmentActivity, facilityItem: FacilitySummary) {
        activity.startActivity(FacilityLocatorInfoActivity.createIntent(activity, facilityItem.id))
    }

    override fun getFacilityUserPrivacyPolicy(context: Context): LiveData<Resource<List<CustomPrivacyConsent>>> {
        val result = MutableLiveData<Resource<List<CustomPrivacyConsent>>>()
        // A success holding an empty list means there are no custom consents to show.
        result.setValue(Resource.success(ArrayList<CustomPrivacyConsent>()) )
        return result
    }

    /**
     * The return type stays nullable as in the interface, but this version never returns null.
     */
    override fun updateFacilityUserPrivacyPolicy(context: Context, customPrivacyCheck: List<CustomPrivacyConsent>): LiveData<Resource<Boolean>>?{
        val result = MutableLiveData<Resource<Boolean>>()
        result.setValue(Resource.success(true) )
        return result
    }
}
