/*
 * Gives screens facility and user-facility data by forwarding each call to one of two
 * repositories, each built on first use from the application context and dropped in onCleared.
 * Most methods return the repository's LiveData unchanged. joinChainFacility works differently: it
 * builds a MediatorLiveData driven by nested callbacks. These read the user's facilities in a
 * chain, then the privacy policy of the first of them, then join the requested facility with those
 * settings. Each step removes its own source before adding the next one.
 */
package app.facility

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.coach.data.UserRepository
import com.solnotor.lorlalia.sdk.android.apis.client.account.model.FacilityClientSecretResponse
import com.solnotor.lorlalia.sdk.android.apis.client.core.model.Facility
import com.solnotor.lorlalia.sdk.android.core.model.ChainFacility
import com.solnotor.lorlalia.sdk.android.core.model.FacilityDetails
import com.solnotor.lorlalia.sdk.android.core.model.FacilityPrivacyPolicy
import com.solnotor.lorlalia.sdk.android.core.model.FacilitySummary
import com.solnotor.lorlalia.sdk.android.core.model.FacilityTypes
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.data.facility.local.model.FacilityPublicProfile
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.FacilityItem
import com.solnotor.lorlalia.v2.data.user.local.model.UserProfile
import com.solnotor.lorlalia.v2.features.facility.data.FacilityInterface
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import di.ServiceLocator
import facility.FacilityRepository
import facility.checkFacility
import facility.getChainFacilities
import facility.getFacilityConfig
import facility.getFacilityDetails
import facility.getFacilityFeatures
import facility.getFacilityPermissions
import facility.searchFacilities
import facilitymodel.FacilityConfig
import facilitymodel.FacilityMembership
import facilityremote.FacilityRemoteSource
import resource.Resource
import resource.ResultCallback
import session.SessionManager
import remote.UserRemoteSource

open class FacilityViewModel : ViewModel() {

    private var repository: FacilityRepository? = null
    private var userRepository: UserRepository? = null
    private var facilityInterface: FacilityInterface? = null
    var firstLoad = true
        private set
    private val nearbyFacilities = MutableLiveData<Pair<List<FacilitySummary>, List<FacilitySummary>>>()
    private val userFacilities = MutableLiveData<Pair<List<FacilitySummary>, List<FacilitySummary>>>()
    val chainFacilityIds = MutableLiveData<Set<String>>()

    /**
     * Drops both cached repositories and calls ServiceLocator.clear when the ViewModel is
     * discarded, so a later getRepository or getUserRepository call would build new instances.
     */
    override fun onCleared() {
        repository = null
        userRepository = null
        ServiceLocator.clear()
    }

    /**
     * Drives the first step of the join chain and holds the shared result. The nested callbacks
     * call back into its private senders, so every outcome of the chain lands in the same
     * MediatorLiveData.
     */
    class FacilityJoinCallback(
        private val result: MediatorLiveData<Resource<Boolean>>,
        private val source: LiveData<Resource<List<FacilityItem>>>,
        private val viewModel: FacilityViewModel,
        private val context: Context,
        private val facilityIdToJoin: String
    ) :
        ResultCallback<List<FacilityItem>>() {

        /**
         * Errors carry false as data, the same data value as the success(false) sent when the user
         * has no facility in the chain.
         */
        private fun sendErrorUpdate() {
            result.value = Resource.error("", false)
        }

        private fun sendUpdate(success: Boolean) {
            result.value = Resource.success(success)
        }

        /**
         * Reads the privacy policy of the facility passed in, which is the user's first facility
         * in the chain, not the facility being joined.
         */
        private fun sendJoinRequest(facilityId: String) {
            val userProfileLiveData = viewModel.getUserRepository(context).getFacilityUserPrivacyPolicy(facilityId)
            // The callback gets the same LiveData it observes so it can remove it once that
            // LiveData has answered.
            result.addSource(userProfileLiveData, PrivacySettingsCallback(result, userProfileLiveData, this))
        }

        /**
         * Always joins facilityIdToJoin, fixed at construction, using settings read from the other
         * facility.
         */
        private fun updatePrivacy(privacySettings: Map<String, Boolean>) {
            val joinFacilityLiveData = viewModel.getUserRepository(context).joinFacility(facilityIdToJoin, privacySettings)
            result.addSource(joinFacilityLiveData, FacilityToggleCallback(result, joinFacilityLiveData, this))
        }

        /**
         * An error that still carries a list, for example cached data, is treated as a success and
         * the chain continues. Only an error with no list ends the chain.
         */
        override fun onError(list: List<FacilityItem>?, message: String) {
            if (list != null) {
                onSuccess(list)
            } else {
                result.removeSource(source)
                sendErrorUpdate()
            }
        }

        /**
         * Removing the source first means later emissions of the facilities list can't start a
         * second join. An empty list ends with success(false), meaning nothing was joined.
         * Otherwise only the first facility is used, for example [F1, F2] reads F1's policy.
         */
        override fun onSuccess(userFacilities: List<FacilityItem>) {
            result.removeSource(source)
            if (userFacilities.isEmpty()) {
                sendUpdate(false)
            } else {
                sendJoinRequest(userFacilities.first().facilityId)
            }
        }

        class PrivacySettingsCallback(
            private val result: MediatorLiveData<Resource<Boolean>>,
            private val source: LiveData<Resource<FacilityPrivacyPolicy>>,
            private val joinCallback: FacilityJoinCallback
        ) :
            ResultCallback<FacilityPrivacyPolicy>() {

            /**
             * Any failure to read the policy ends the chain with an error, and no join is
             * attempted.
             */
            override fun onError(dataList: FacilityPrivacyPolicy?, message: String) {
                result.removeSource(source)
                joinCallback.sendErrorUpdate()

            }

            override fun onSuccess(userProfile: FacilityPrivacyPolicy) {
                result.removeSource(source)
                // Maps facilityId to accepted, treating a null accepted as false. For example,
                // items (A, true) and (B, null) give {A=true, B=false}. A duplicate facilityId
                // keeps the last item's value, and null items give an empty map.
                val privacySettings = userProfile.items?.associate { privacyItem ->
                    privacyItem.facilityId to (privacyItem.accepted ?: false)
                } ?: mutableMapOf()
                joinCallback.updatePrivacy(privacySettings)
            }
        }

        class FacilityToggleCallback(
            private val result: MediatorLiveData<Resource<Boolean>>,
            private val source: LiveData<Resource<Boolean>>,
            private val joinCallback: FacilityJoinCallback
        ) :
            ResultCallback<Boolean>() {

            /**
             * A failed join ends the chain with the same error update as the earlier steps.
             */
            override fun onError(dataList: Boolean?, message: String) {
                result.removeSource(source)
                joinCallback.sendErrorUpdate()
            }

            /**
             * Reports success(true) once the join call succeeds, without using the Boolean it
             * returned.
             */
            override fun onSuccess(dataList: Boolean) {
                result.removeSource(source)
                joinCallback.sendUpdate(true)
            }
        }
    }

    fun updateUserFacility(context: Context, facilityId: String): LiveData<Resource<Boolean>> {
        return getUserRepository(context).updateUserFacility(facilityId)
    }

    fun checkFacility(context: Context, facilityId: String): LiveData<Resource<Boolean>> {
        return getRepository(context).checkFacility(facilityId)
    }

    fun joinFacility(context: Context, facilityId: String, privacySettings: Map<String, Boolean>): LiveData<Resource<Boolean>> {
        return getUserRepository(context).joinFacility(facilityId, privacySettings)
    }

    fun showFacilityInfo(activity: FragmentActivity, item: FacilitySummary) {
        getFacilityInterface(activity).onClickFacilityInfo(activity, item)
    }

    fun getFacilityFeatures(context: Context, facilityId: String): LiveData<Resource<Set<String>>> {
        return getRepository(context).getFacilityFeatures(facilityId)
    }

    /**
     * The default distance, chain filter and virtual flag are forwarded unchanged to the
     * repository.
     */
    fun searchFacilities(
        context: Context,
        latitude: Double,
        longitude: Double,
        maxDistance: Int = 5000,
        filterChainId: String = "",
        filterVirtual: Boolean = true
    ): LiveData<Resource<List<FacilitySummary>>> {
        return getRepository(context).searchFacilities(latitude, longitude, maxDistance, filterChainId, filterVirtual)
    }

    fun getFacilityPermissions(context: Context, facilityId: String): LiveData<Resource<Set<String>>> {
        return getRepository(context).getFacilityPermissions(facilityId)
    }

    fun getFacilityMembership(context: Context, facilityId: String): LiveData<Resource<FacilityMembership>> {
        return getUserRepository(context).getFacilityMembership(facilityId)
    }

    // Loads the user's facilities of the chain, then the privacy policy of the first one,
    // and joins the requested facility with those privacy settings.
    fun joinChainFacility(context: Context, chainFacilityId: String, facilityIdToJoin: String): LiveData<Resource<Boolean>> {
        // The result is a fresh MediatorLiveData on each call, so two calls run two independent
        // join chains.
        val result = MediatorLiveData<Resource<Boolean>>()
        // Emitting loading at once lets observers show progress before the first source answers.
        result.value = Resource.loading()
        val userFacilitiesLiveData = getUserFacilitiesByChain(context, chainFacilityId)
        // The callback gets userFacilitiesLiveData itself so it can remove that LiveData as its
        // source before starting the next step.
        result.addSource(
            userFacilitiesLiveData,
            FacilityJoinCallback(result, userFacilitiesLiveData, this, context, facilityIdToJoin)
        )
        return result
    }

    fun getChainFacilities(context: Context, chainId: String): LiveData<Resource<List<ChainFacility>>> {
        return getRepository(context).getChainFacilities(chainId)
    }

    fun getFacility(context: Context, facilityId: String, forceFetch: Boolean = false): LiveData<Resource<FacilityPublicProfile>> {
        return getRepository(context).getFacility(facilityId, forceFetch)
    }

    fun getFacilityClientSecret(context: Context, facilityId: String, externalId: String?): LiveData<Resource<FacilityClientSecretResponse>> {
        return getRepository(context).getFacilityClientSecret(facilityId, externalId)
    }

    /**
     * Gets the interface from ServiceLocator on the first call and returns the cached one
     * afterwards.
     */
    fun getFacilityInterface(context: Context): FacilityInterface {
        if (facilityInterface == null) {
            synchronized(this) {
                facilityInterface = ServiceLocator.provideFacilityInterface(context)
            }
        }
        return facilityInterface!!
    }

    fun getFacilityDetails(context: Context, facilityId: String): LiveData<Resource<FacilityDetails>> {
        return getRepository(context).getFacilityDetails(facilityId)
    }

    fun getFacilityConfig(context: Context): LiveData<Resource<FacilityConfig>> {
        return getRepository(context).getFacilityConfig()
    }

    fun getFacilitiesByChain(context: Context, chainId: String): LiveData<Resource<List<FacilitySummary>>> {
        return getRepository(context).getFacilitiesByChain(chainId)
    }

    fun getMyFacilities(context: Context, chainId: String? = null, facilityType: FacilityTypes? = null): LiveData<Resource<List<Facility>>> {
        return getUserRepository(context).getMyFacilities(chainId, facilityType)
    }

    /**
     * Only forceFetch is passed by name, so the repository's default chain argument applies.
     * getUserFacilitiesByChain passes an explicit chain id instead.
     */
    fun getUserFacilities(context: Context, forceFetch: Boolean = false): LiveData<Resource<List<FacilityItem>>> {
        return getUserRepository(context).getUserFacilities(forceFetch = forceFetch)
    }

    fun getUserFacilitiesByChain(context: Context, chainId: String, forceFetch: Boolean = false): LiveData<Resource<List<FacilityItem>>> {
        return getUserRepository(context).getUserFacilities(chainId, forceFetch)
    }

    fun getUserProfile(context: Context, forceFetch: Boolean = false): LiveData<Resource<UserProfile>> {
        return getUserRepository(context).getUserProfile(forceFetch)
    }

    /**
     * Builds the user repository once from the application context, together with its session
     * manager, local storage and remote source. Later calls reuse it until onCleared.
     */
    protected fun getUserRepository(context: Context): UserRepository {
        if (userRepository == null) {
            synchronized(this) {
                userRepository = context.applicationContext.let {
                    UserRepository(
                        it,
                        SessionManager.getInstance(it),
                        UserStorage(it),
                        UserRemoteSource(it, AppDispatchers)
                    )
                }
            }
        }
        return userRepository!!
    }

    /**
     * Same lazy build as getUserRepository, for the facility repository with its remote source and
     * storage.
     */
    protected fun getRepository(context: Context): FacilityRepository {
        if (repository == null) {
            synchronized(this) {
                repository = context.applicationContext.let {
                    FacilityRepository(
                        FacilityRemoteSource(it, AppDispatchers),
                        FacilityStorage(it)
                    )
                }
            }
        }
        return repository!!
    }
}
