package com.solnotor.lorlalia.v2.features.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.splash.SplashViewModel
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.splash.data.DefaultSplash
import com.solnotor.lorlalia.v2.features.splash.data.SplashInterface
import com.solnotor.lorlalia.v2.features.splash.data.SplashInterface.SplashState
import resource.Resource

/** The launcher: checks the session through the splash module and opens sign-in, the policy, or home. */
class SplashActivity : AppCompatActivity() {

    private val splash: SplashInterface = DefaultSplash()
    private val viewModel by lazy { ViewModelProvider(this).get(SplashViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        splash.onCreate(this)
        checkLoginStatus()
    }

    private fun checkLoginStatus() {
        splash.checkLoginStatus(this, 0).observe(this) { resource ->
            if (resource.status != Resource.Status.SUCCESS) return@observe
            when (resource.data) {
                SplashState.LoginRequiredState -> splash.startAuthenticationFlow(this)
                SplashState.AcceptPolicyState -> splash.startAuthenticationAcceptPolicyFlow(this)
                SplashState.NoFacilityState -> splash.startAuthenticationMergeMultipleUser(this)
                SplashState.HomeState, SplashState.ReadyState ->
                    // The user's tracker choice is read before home opens; it answers even when the profile can't be had.
                    viewModel.checkThirdPartiesIntegration(this).observe(this) {
                        HomeActivity.start(this)
                        finish()
                    }
                null -> Unit
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) checkLoginStatus() else finish()
    }

    companion object {
        private const val REQUEST_LOGIN = 666
    }
}
