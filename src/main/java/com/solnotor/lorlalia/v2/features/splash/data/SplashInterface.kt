/*
 * Defines the splash module contract. checkLoginStatus reports one SplashState wrapped in a
 * Resource, and the caller answers it by starting the matching welcome flow.
 */
package com.solnotor.lorlalia.v2.features.splash.data

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import module.BaseModule
import resource.Resource

interface SplashInterface: BaseModule {

	fun checkLoginStatus(context: Context, flag: Int): LiveData<Resource<SplashState>>

	override fun onCreate(context: Context)

	fun startAuthenticationFlow(activity: AppCompatActivity)
	fun startAuthenticationMergeMultipleUser(activity: AppCompatActivity)
	fun startAuthenticationAcceptPolicyFlow(activity: AppCompatActivity)

	/**
	 * Sealed, so a when over these five objects is exhaustive.
	 */
	sealed class SplashState {
		object ReadyState: SplashState()
		object NoFacilityState: SplashState()
		object LoginRequiredState: SplashState()
		object AcceptPolicyState: SplashState()
		object HomeState: SplashState()
	}
}
