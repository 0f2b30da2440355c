/*
 * Declares the hooks a facility module supplies, on top of the base module's onCreate.
 * Asynchronous results come back as LiveData, and the interface lets an implementation return null
 * instead.
 */
package com.solnotor.lorlalia.v2.features.facility.data

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import module.BaseModule as ModuleInterface
import result.FacilityResult
import com.solnotor.lorlalia.sdk.android.apis.model.exrp.person.CustomPrivacyConsent
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.core.model.FacilitySummary
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import resource.Resource

interface FacilityInterface : ModuleInterface {
    override fun onCreate(context: Context)
    /**
     * isFromGdpr and facility describe the join; DefaultFacility ignores both and echoes data.
     */
    fun onSuccessJoinFacility(context: Context, isFromGdpr: Boolean, facility: FacilityPublicProfile, data: FacilityResult): LiveData<FacilityResult>?
    fun onSuccessChangeFacility(context: Context, data: FacilityResult): LiveData<FacilityResult>?
    fun onClickFacilityInfo(activity: FragmentActivity, facilityItem: Facility)
    /**
     * The three overloads take different facility models, so callers can pass whichever form they
     * hold.
     */
    fun onClickFacilityInfo(activity: FragmentActivity, facilityItem: FacilitySummary)
    fun onClickFacilityInfo(activity: FragmentActivity, facilityItem: FacilityItem)
    /**
     * A null return is allowed here, so callers must handle it before observing.
     */
    fun getFacilityUserPrivacyPolicy(context: Context): LiveData<Resource<List<CustomPrivacyConsent>>>?
    fun updateFacilityUserPrivacyPolicy(context: Context, customPrivacyCheck: List<CustomPrivacyConsent>): LiveData<Resource<Boolean>>?
}
