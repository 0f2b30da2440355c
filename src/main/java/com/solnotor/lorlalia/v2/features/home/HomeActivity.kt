package com.solnotor.lorlalia.v2.features.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solnotor.lorlalia.fninefitnesstraining.R

/** The home screen with its tabs; opened on the "my movement" tab unless a caller asks for another. */
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        findViewById<TextView>(R.id.text_home_tab).text = intent.getStringExtra(EXTRA_TAB) ?: TAB_MY_MOVEMENT
    }

    companion object {
        const val EXTRA_TAB = "tab"
        const val TAB_MY_MOVEMENT = "MyMovement"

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
