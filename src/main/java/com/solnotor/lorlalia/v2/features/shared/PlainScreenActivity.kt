package com.solnotor.lorlalia.v2.features.shared

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** A plain screen in the style of the home's pages: one scrolling column of headings, lines and buttons. */
abstract class PlainScreenActivity : AppCompatActivity() {
    protected lateinit var column: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        column = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 24, 24, 24) }
        setContentView(ScrollView(this).apply { addView(column) })
    }

    protected fun heading(text: CharSequence): TextView =
        TextView(this).apply { this.text = text; textSize = 18f; setPadding(0, 16, 0, 8) }.also(column::addView)

    /** A line of text in [into]; a tap on it runs [onClick], when given. */
    protected fun line(text: CharSequence, into: LinearLayout = column, onClick: (() -> Unit)? = null): TextView =
        TextView(this).apply {
            this.text = text; setPadding(0, 8, 0, 8)
            onClick?.let { click -> setOnClickListener { click() } }
        }.also(into::addView)

    /** A part of the column that is filled later. */
    protected fun section(): LinearLayout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }.also(column::addView)

    protected fun button(label: CharSequence, into: LinearLayout = column, onClick: () -> Unit): Button =
        Button(this).apply { text = label; setOnClickListener { onClick() } }.also(into::addView)
}
