package com.solnotor.lorlalia.sdk.android.login.ui.features.welcome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solnotor.lorlalia.fninefitnesstraining.R

/** The sign-in screen, opened for a result in one of three modes: login, accept the policy, or merge users. */
class WelcomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        findViewById<TextView>(R.id.text_welcome_title).setText(
            when (intent.getStringExtra(EXTRA_MODE)) {
                MODE_ACCEPT_POLICY -> R.string.welcome_accept_policy
                MODE_MERGE_USERS -> R.string.welcome_merge_users
                else -> R.string.welcome_login
            }
        )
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
