/*
 * Shows biometrics, each paired with a value and a label string, as rows with a tinted icon, name,
 * formatted value and unit. updateValues replaces all rows from a map and redraws them.
 * onCreateViewHolder inflates a row into the shared binding field, and the new holder reads its
 * views from that field. onBindViewHolder then fills those views and sends row clicks to the
 * optional listener.
 */
package app.biometrics

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.core.widget.LorlaLiaTextView
import app.ui.binding.AddMeasureItemBinding
import images.bindIcon
import measures.ui.NumberFormats
import model.Biometric

class MeasuresAdapter(
    private val values: MutableList<Pair<Biometric, Pair<Double, String>>> = mutableListOf(),
    private var listener: ((Pair<Biometric, Pair<Double, String>>) -> Unit)? = null
) : RecyclerView.Adapter<MeasuresAdapter.ValueViewHolder>() {

    /**
     * Holds only the most recently inflated row; each holder copies its views out of it when
     * built, so it must be assigned just before a holder is created.
     */
    lateinit var binding: AddMeasureItemBinding

    inner class ValueViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

        val valueLayout: View = binding.valueLayout
        val iconView: ImageView = binding.icon
        val labelView: LorlaLiaTextView = binding.labelText
        val valueView: LorlaLiaTextView = binding.valueText
        val unitView: LorlaLiaTextView = binding.unitText
    }

    override fun onBindViewHolder(holder: ValueViewHolder, position: Int) {
        val measure = values[position]
        val biometric = measure.first
        val value = measure.second.first

        val persianGrey = ColorUtils.setAlphaComponent(
            ContextCompat.getColor(holder.rootView.context, R.color.main_colour), 85
        )

        val isDecimal: Boolean = biometric.step < 1
        val formatter = if (isDecimal) NumberFormats.oneDecimal() else NumberFormats.flexible()

        holder.iconView.bindIcon(biometric.iconRes)
        holder.iconView.setColorFilter(persianGrey, PorterDuff.Mode.SRC_IN)
        holder.labelView.text = biometric.label

        // With options, the value is truncated to an Int to find one, e.g. 2.7 matches option 2
        // and shows its label; otherwise the number is formatted, with one decimal when step is
        // below 1.
        val selectedValue = biometric.options?.firstOrNull { it.value == value.toInt() }
            ?.label
            ?: formatter.format(value)

        holder.valueView.text = selectedValue
        holder.unitView.text = biometric.unit

        // The handler passes this row's whole pair; with no listener nothing is attached.
        this.listener?.let { listener ->
            holder.valueLayout.setOnClickListener { listener(measure) }
        }
    }

    fun updateValues(newValues: Map<Biometric, Pair<Double, String>>) {
        values.clear()
        // Rows follow the map's iteration order.
        newValues.forEach {
            values.add(it.toPair())
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = values.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ValueViewHolder {
        binding = AddMeasureItemBinding.inflate(LayoutInflater.from(parent.context))
        return ValueViewHolder(binding.root)
    }
}
