/*
 * Shows WorkoutIntensity items in a RecyclerView with one highlighted selection. Binding a row
 * sets its title and icon, then compares the item with selected to choose the background and icon
 * alpha. A click reports the item to the listener, stores it as selected and redraws every row so
 * the old highlight clears.
 */
package sport.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.training.model.WorkoutIntensity

import icons.SportIconProvider

import databinding.SportItemBinding

import images.ImageLoader

class SportAdapter(
    private val values: List<WorkoutIntensity>,
    private var selected: WorkoutIntensity?,
    private val listener: (WorkoutIntensity) -> Unit
) : RecyclerView.Adapter<SportAdapter.SportViewHolder>() {

    /**
     * Overwritten on every onCreateViewHolder call; each row uses its holder's own binding.
     */
    private lateinit var binding: SportItemBinding

    inner class SportViewHolder(val binding: SportItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val contentLayout: View = binding.layoutContent
        val titleView: TextView = binding.textTitle
        val iconView: ImageView = binding.imageIcon
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SportViewHolder {
        binding = SportItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SportViewHolder(binding)
    }

    /**
     * Selection is decided by equals, so an equal but distinct WorkoutIntensity instance also
     * shows as selected.
     */
    override fun onBindViewHolder(holder: SportViewHolder, position: Int) {
        val item = values[position]

        holder.titleView.text = item.name
        ImageLoader.load(holder.iconView, SportIconProvider.iconFor(item))


        // Background depending on selection
        holder.binding.root.background = holder.binding.root.context.getDrawable(
            if (item == selected) R.drawable.bg_specific_sport_selected else R.drawable.bg_specific_sport
        )

        // Adjust icon alpha depending on selection
        holder.iconView.alpha = if (item == selected) 1f else 0.5f

        holder.itemView.tag = item
        holder.itemView.setOnClickListener { onItemClicked(item, it) }
    }

    override fun getItemCount() = values.size

    /**
     * The listener sees the item before selected changes; notifyDataSetChanged rebinds all rows
     * because the previously selected position is not tracked.
     */
    private fun onItemClicked(item: WorkoutIntensity, view: View) {
        listener.invoke(item)
        selected = item
        notifyDataSetChanged()
    }
}
