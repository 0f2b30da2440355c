/*
 * Shows one kind of record as a list. The kind comes from the fragment arguments, the view model
 * loads it, and the callback fills the list or shows the empty label. Each row turns the record's
 * value and unit name into a formatted metric figure and shows its date.
 */
package com.solnotor.lorlalia.v2.features.user.records

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import aj.NumberUtils
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementSystemTypes
import com.solnotor.lorlalia.sdk.android.common.model.MeasurementUnitTypes
import com.solnotor.lorlalia.sdk.android.common.model.PhysicalPropertyValue
import records.RecordsClient
import resource.ResultCallback
import java.text.DateFormat
import java.util.Date

/** One tab of the records screen: the user's best value of one kind for each activity. */
class RecordsFragment : Fragment() {
    companion object {
        private const val KIND = "kind"
        /**
         * The kind goes into the arguments; when it is missing, onViewCreated falls back to an
         * empty string.
         */
        fun newInstance(kind: String) = RecordsFragment().apply { arguments = Bundle().apply { putString(KIND, kind) } }
    }

    /**
     * Scoped to this fragment and created on first use, which is in onViewCreated.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(RecordsViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_records, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.records_list)
        val empty = view.findViewById<TextView>(R.id.records_empty)
        list.layoutManager = LinearLayoutManager(requireContext())
        // Observed with the view's lifecycle, so the callbacks stop when the view is destroyed.
        // Each success sets a fresh adapter, and the empty label shows when the list is empty.
        viewModel.loadRecords(requireContext(), requireArguments().getString(KIND).orEmpty())
            .observe(viewLifecycleOwner, object : ResultCallback<List<RecordsClient.Record>>() {
                override fun onSuccess(data: List<RecordsClient.Record>) {
                    list.adapter = RecordsAdapter(data)
                    empty.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onError(data: List<RecordsClient.Record>?, message: String) {
                    // On error the label shows and the list keeps whatever adapter it already had.
                    empty.visibility = View.VISIBLE
                }
            })
    }

    private class RecordsAdapter(val items: List<RecordsClient.Record>) : RecyclerView.Adapter<RecordsAdapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.record_activity)
            val value: TextView = view.findViewById(R.id.record_value)
            val date: TextView = view.findViewById(R.id.record_date)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_record, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            // The unit is found by enum constant name: "Meter" gives MeasurementUnitTypes.Meter,
            // and a name with no match passes a null unit.
            val property = PhysicalPropertyValue().withValue(item.value)
                .withUnit(MeasurementUnitTypes.values().firstOrNull { it.name == item.unit })
            holder.name.text = item.activityName
            // Always formatted in metric.
            holder.value.text = NumberUtils.formatProperty(holder.itemView.context, property, MeasurementSystemTypes.Metric)
            // The date is read as milliseconds since the epoch and shown in the device locale's
            // medium date style.
            holder.date.text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(item.date))
        }
    }
}
