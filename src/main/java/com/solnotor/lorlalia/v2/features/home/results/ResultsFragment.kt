/*
 * Builds its page in code: a message, then one button per pair in a small list. Each button starts
 * its paired activity with a plain intent and no extras, so adding a pair to the list adds a
 * button.
 */
package com.solnotor.lorlalia.v2.features.home.results

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.user.records.RecordsActivity
import com.solnotor.lorlalia.v2.features.user.results.TotalResultsActivity

/** The "results" tab: the way to the user's totals and personal records. */
class ResultsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            id = R.id.results_entries
            addView(TextView(context).apply { setText(R.string.results_message) })
            // Each pair joins a label to a screen class, so each button opens exactly its own
            // screen.
            listOf(R.string.results_totals to TotalResultsActivity::class.java, R.string.results_records to RecordsActivity::class.java)
                .forEach { (label, screen) ->
                    addView(Button(context).apply { setText(label); setOnClickListener { startActivity(Intent(context, screen)) } })
                }
        }
    }
}
