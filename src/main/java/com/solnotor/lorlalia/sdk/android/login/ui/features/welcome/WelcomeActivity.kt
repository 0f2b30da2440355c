package com.solnotor.lorlalia.sdk.android.login.ui.features.welcome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.auth.AuthActivity
import com.solnotor.lorlalia.sdk.android.login.ui.features.AuthBaseFragment
import login.welcome.WelcomeFragment
import loginsdk.R

/**
 * The sign-in screen, opened for a result in one of three modes: login, accept the policy, or merge users.
 * It answers RESULT_OK once the start screen should check the session again.
 */
class WelcomeActivity : AuthActivity() {

    val mode: String get() = intent.getStringExtra(EXTRA_MODE) ?: MODE_LOGIN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        setupStatusBar()
        findViewById<View>(R.id.image_toolbar_back).setOnClickListener { onBackPressed() }
        if (savedInstanceState == null) replaceFragment(WelcomeFragment.newInstance(mode))
    }

    /** Shows the next page of the flow. */
    fun showPage(fragment: AuthBaseFragment) = replaceFragment(fragment)

    fun showError(message: String) = showErrorDialog(message = message)

    /** The session changed (signed in, policy answered, signed out): the start screen checks it again. */
    fun finishWithSession() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        const val EXTRA_MODE = "welcome_mode"
        const val MODE_LOGIN = "login"
        const val MODE_ACCEPT_POLICY = "accept_policy"
        const val MODE_MERGE_USERS = "merge_users"

        private fun start(activity: Activity, requestCode: Int, mode: String, extra: Bundle?) {
            val intent = Intent(activity, WelcomeActivity::class.java).putExtra(EXTRA_MODE, mode)
            extra?.let { intent.putExtras(it) }
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun startLogin(activity: Activity, requestCode: Int, extra: Bundle?) = start(activity, requestCode, MODE_LOGIN, extra)

        @JvmStatic
        fun startMergeUsers(activity: Activity, requestCode: Int) = start(activity, requestCode, MODE_MERGE_USERS, null)

        @JvmStatic
        fun startAcceptPolicy(activity: Activity, requestCode: Int, extra: Bundle?) =
            start(activity, requestCode, MODE_ACCEPT_POLICY, extra)
    }
}
