/*
 * List adapter that shows each measurement's name and the icon of its first biometric, and calls
 * the listener with the tapped measurement. A new list replaces the old one and redraws every row.
 */
package ze

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.MeasurementItemBinding
import images.bindIcon
import model.Measure

/** The measurements the user can take; a tap chooses one. */
class MeasurementAdapter(
    private var items: List<Measure>,
    private val listener: (Measure) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class MeasurementViewHolder(val binding: MeasurementItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun submitList(list: List<Measure>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        MeasurementViewHolder(MeasurementItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as MeasurementViewHolder
        val measure = items[position]
        holder.binding.nameText.text = measure.name
        // A measurement without biometrics binds icon resource 0.
        holder.binding.biometricIcon.bindIcon(measure.biometrics.firstOrNull()?.iconRes ?: 0)
        // The listener is set again on each bind, so a reused row reports its current measurement.
        holder.binding.root.setOnClickListener { listener(measure) }
    }
}
