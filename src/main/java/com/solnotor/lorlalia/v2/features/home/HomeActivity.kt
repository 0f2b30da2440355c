package com.solnotor.lorlalia.v2.features.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.home.results.ResultsFragment

/** The home screen with its tabs; opened on the "my movement" tab unless a caller asks for another. */
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<Button>(R.id.home_tab_my_movement).setOnClickListener { show(TAB_MY_MOVEMENT) }
        findViewById<Button>(R.id.home_tab_results).setOnClickListener { show(TAB_RESULTS) }
        show(intent.getStringExtra(EXTRA_TAB) ?: TAB_MY_MOVEMENT)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        show(intent.getStringExtra(EXTRA_TAB) ?: TAB_MY_MOVEMENT)
    }

    /** Shows [tab]: its name on top and its page below. */
    private fun show(tab: String) {
        val results = tab == TAB_RESULTS
        findViewById<TextView>(R.id.text_home_tab).text = getString(if (results) R.string.home_tab_results else R.string.home_tab_my_movement)
        val page = supportFragmentManager.findFragmentById(R.id.home_content)
        if (results && page !is ResultsFragment) {
            supportFragmentManager.beginTransaction().replace(R.id.home_content, ResultsFragment(), TAB_RESULTS).commitNow()
        } else if (!results && page != null) {
            supportFragmentManager.beginTransaction().remove(page).commitNow()
        }
    }

    companion object {
        const val EXTRA_TAB = "tab"
        const val TAB_MY_MOVEMENT = "MyMovement"
        const val TAB_RESULTS = "Results"

        @JvmStatic
        fun start(context: Context) = start(context, TAB_MY_MOVEMENT)

        @JvmStatic
        fun start(context: Context, tab: String) {
            context.startActivity(
                Intent(context, HomeActivity::class.java).putExtra(EXTRA_TAB, tab)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }
}
