/*
 * Decides where the app should go at launch. It also opens the welcome screens for sign-in, user
 * merging and policy acceptance. checkLoginStatus builds a LiveData on the IO dispatcher that
 * emits loading and then one SplashState. It gets that state by checking a local logout flag, then
 * the remote login status, then multi-user facilities, then migrating preferences, starting a
 * background sync and resolving the selected facility. Each path that ends in LoginRequiredState
 * first calls clearUser. clearUser clears the session and logs out on the main thread, keeping the
 * observer and its LiveData in fields so the observer can detach itself.
 */
package com.solnotor.lorlalia.v2.features.splash.data

import android.content.Context
import android.content.SyncResult
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.liveData
import com.solnotor.lorlalia.sdk.android.core.model.LoginStatusTypes
import com.solnotor.lorlalia.sdk.android.login.core.LoginRepository
import com.solnotor.lorlalia.sdk.android.login.ui.features.welcome.WelcomeActivity
import com.solnotor.lorlalia.v2.data.facility.local.FacilityStorage
import com.solnotor.lorlalia.v2.features.splash.data.SplashInterface.SplashState
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import environment.LoginEnvironment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import resource.ApiSuccess
import resource.Resource
import resource.ResultCallback
import utils.PermissionUtils
import config.Constants
import remote.UserRemoteSource
import app.account.AccountHelper
import sync.SyncHelper
import session.SessionStore
import migration.DataMigration
import preferences.AppPreferences

open class DefaultSplash : SplashInterface {

	/**
	 * Written inside clearUser's main-thread coroutine and read by the callback. A second
	 * clearUser call replaces both fields with its own logout.
	 */
	var logoutObserver: Observer<Resource<Boolean>>? = null
	var logoutLiveData: LiveData<Resource<Boolean>>? = null

	override fun checkLoginStatus(context: Context, flag: Int): LiveData<Resource<SplashState>> {
		return liveData(Dispatchers.IO) {
			emit(Resource.loading())
			val loginRepository = LoginRepository(context, LoginEnvironment(context), UserStorage(context))

			// Local check that runs before any network call; when it is true, no remote source is
			// created.
			if (loginRepository.shouldLogout()) {
				clearUser(loginRepository, context)
				emit(Resource.success(SplashState.LoginRequiredState))
				return@liveData
			}

			try {
				// retrieve preferences status
				val preferences = AppPreferences.getInstance(context)
				val userRemoteSource = UserRemoteSource(context, AppDispatchers.Default)

				// verify login status
				val response = userRemoteSource.loginStatus

				// Any non-success login status response falls through to migration and facility
				// resolution rather than forcing a sign-in.
				if (response is ApiSuccess) {
					val loginStatus = response.data
					if (LoginStatusTypes.NotLogged == loginStatus.type) {
						clearUser(loginRepository, context)
						emit(Resource.success(SplashState.LoginRequiredState))
						return@liveData
					} else if ((!Constants.restrictMultipleUsers || Constants.allowMultipleUsers()) && loginStatus.hasMultipleUsers != null && loginStatus.hasMultipleUsers!!) {
						// has multiple user flow
						val facilitiesResponse = userRemoteSource.facilities
						// Only a successful, non-null, non-empty facility list sends a multi-user
						// account to NoFacilityState; otherwise the normal flow continues.
						if (facilitiesResponse is ApiSuccess && facilitiesResponse.data != null && facilitiesResponse.data.isNotEmpty()) {
							emit(Resource.success(SplashState.NoFacilityState))
							return@liveData
						}
					}
				}

				// run preference data migration
				try {
					// Runs once while the stored version is below 27. If migrate throws, the
					// version is not updated, so the migration is retried on the next launch.
					if (27 > preferences.version) {
						DataMigration(context).migrate()
						preferences.version = 27
					}
				} catch (ex: Exception) {
					ex.printStackTrace()
				}

				// sync data
				CoroutineScope(Dispatchers.IO).launch {
					// Runs in its own scope, not the liveData block, so it continues concurrently
					// with the remaining steps and its exceptions never reach the catch below.
					val account = AccountHelper.getAccount(context)
					SyncHelper.syncData(context, account, SyncResult())
					SyncHelper.syncSettings(context, account, SyncResult())
					SyncHelper.syncUser(context, account, SyncResult())
				}

				// A sign-in drops the earlier choice: the facility the service holds as the user's becomes the selected one.
				if (FacilityStorage(context).getSelectedFacility() == null && preferences.isPolicyAccepted) {
					(userRemoteSource.facilities as? ApiSuccess)?.data?.firstOrNull()?.facilityId?.let { userRemoteSource.selectFacility(it) }
				}

				// verify selected facility
				val selectedFacility = FacilityStorage(context).getSelectedFacility()
				// Read again after the possible automatic selection above, so a facility chosen
				// there leads to ReadyState.
				if (selectedFacility == null || selectedFacility.facilityId == null) {
					// verify if accept terms is required
					if (AppPreferences.getInstance(context).isPolicyAccepted) {
						emit(Resource.success(SplashState.HomeState))
					} else {
						emit(Resource.success(SplashState.AcceptPolicyState))
					}
					return@liveData
				}

				// set current facility
				Constants.setCurrentFacility(selectedFacility.facilityId, selectedFacility.facilityName)
				emit(Resource.success(SplashState.ReadyState))
			} catch (ex: Exception) {
				// liveData cancels its block when observers go away; rethrowing keeps that from
				// being treated as a failure that signs the user out.
				if (ex is CancellationException) throw ex
				clearUser(loginRepository, context)
				emit(Resource.success(SplashState.LoginRequiredState))
			}
		}
	}

	/**
	 * Open so subclasses can change how the user is cleared. The session is cleared synchronously
	 * and the remote logout is started afterwards.
	 */
	protected open fun clearUser(loginRepository: LoginRepository, context: Context) {
		SessionStore.clear(context, true)
		// observeForever must be called on the main thread, hence the Main dispatcher.
		CoroutineScope(Dispatchers.Main).launch {
			logoutObserver = object : ResultCallback<Boolean>() {
				public override fun onSuccess(data: Boolean) {
					removeLogoutObserver()
				}

				public override fun onFailure(data: Boolean?, message: String) {
					removeLogoutObserver()
				}

				fun removeLogoutObserver() {
					// Detaches after the first success or failure, so each logout is observed
					// once.
					logoutLiveData!!.removeObserver(logoutObserver!!)
				}
			}

			val logoutResponse = loginRepository.logout()
			logoutResponse.observeForever(logoutObserver!!)
			logoutLiveData = logoutResponse
		}
	}

	override fun onCreate(context: Context) {
	}


	override fun startAuthenticationFlow(activity: AppCompatActivity) {
		WelcomeActivity.startLogin(activity, REQUEST_LOGIN, PermissionUtils.getWelcomeExtra(activity))
	}

	override fun startAuthenticationMergeMultipleUser(activity: AppCompatActivity) {
		WelcomeActivity.startMergeUsers(activity, REQUEST_LOGIN)
	}

	override fun startAuthenticationAcceptPolicyFlow(activity: AppCompatActivity) {
		WelcomeActivity.startAcceptPolicy(activity, REQUEST_LOGIN, PermissionUtils.getWelcomeExtra(activity))
	}


	companion object {
		/**
		 * Shared by all three welcome flows, so the calling activity gets the same request code
		 * for each.
		 */
		private const val REQUEST_LOGIN = 666
	}
}
