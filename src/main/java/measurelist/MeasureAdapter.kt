/*
 * Shows a biometric's values as rows. setMeasures replaces the whole list, and updateMeasure
 * removes one value by id with a row-removal notification. Each row shows the value's date, its
 * time, and either its label or its formatted number with the unit. A tap hands the row's value to
 * the listener passed in the constructor.
 */
package measurelist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.BiometricMeasureItemBinding
import measures.ui.NumberFormats
import model.ChartDataPoint
import ui.extensions.formatMediumDate
import ui.extensions.formatTime

/** The values of a biometric: date, time and value; a tap opens the value's options. */
class MeasureAdapter(private val listener: (ChartDataPoint) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var measures: List<ChartDataPoint> = emptyList()

    class MeasureViewHolder(val binding: BiometricMeasureItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The list is replaced wholesale and every row is rebound.
     */
    fun setMeasures(list: List<ChartDataPoint>) {
        measures = list
        notifyDataSetChanged()
    }

    /** A deleted value leaves the list. */
    fun updateMeasure(measure: ChartDataPoint) {
        // Only the first value with the same id is removed. When there is no match, index is -1
        // and nothing changes.
        val index = measures.indexOfFirst { it.id == measure.id }
        if (index >= 0) {
            // A new list is built rather than changing the old one. notifyItemRemoved then lets
            // only that row animate away.
            measures = measures.filterIndexed { i, _ -> i != index }
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount() = measures.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MeasureViewHolder(BiometricMeasureItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as MeasureViewHolder
        val measure = measures[position]
        val context = holder.itemView.context
        holder.binding.dateText.text = measure.date.formatMediumDate(context)
        holder.binding.timeText.text = measure.date.formatTime(context)
        // A blank unit shows the value's label instead of a number. For example, with unit "kg"
        // the text is the flexibly formatted value, a space, then "kg".
        holder.binding.valueText.text = if (measure.unit.isBlank()) measure.label
            else "${NumberFormats.flexible().format(measure.value)} ${measure.unit}"
        // The listener receives the value bound to this row at bind time.
        holder.binding.root.setOnClickListener { listener(measure) }
    }
}
