package training.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram

import databinding.ProgramItemBinding

import image.loadImage

/**
 * adapter for showing a list of programs.
 *
 * @property items current loaded items
 * @property onItemClick callback called when program get selected
 */
class ProgramAdapter(
    val items: List<TrainingProgram>,
    private val onItemClick: (TrainingProgram) -> Unit,
) : RecyclerView.Adapter<ProgramAdapter.ProgramViewHolder>() {

    /**
     * holder needed to keep all references to views.
     *
     * @property binding binding associated
     */
    inner class ProgramViewHolder(private val binding: ProgramItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        val titleView: TextView = binding.textProgramTitle
        val subtitleView: TextView = binding.textProgramSubtitle
        val captionView: TextView = binding.textProgramCaption
        val imageView: ImageView = binding.imageProgram
    }

    /**
     * attachToRoot is false because RecyclerView adds the item view to its parent itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ProgramViewHolder {
        // inflate binding
        val binding =
            ProgramItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )

        return ProgramViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ProgramViewHolder,
        position: Int,
    ) {
        // get item on position
        val item = items[position]

        // bind title
        holder.titleView.text = item.name

        // bind subtitle, concat information taking care about null values
        val subtitleValue = item.subtitleInfo.label ?: ""
        // Label and detail are joined with a bullet only when the label is non-empty: label
        // Beginner with detail 4 weeks gives "Beginner • 4 weeks", while a null or empty label
        // gives just the detail.
        val subtitleString =
            if (subtitleValue.isNotEmpty()) {
                "$subtitleValue • "
            } else {
                subtitleValue
            } + item.subtitleDetail
        // Text is set for a non-empty result; otherwise the recycled view is cleared.
        if (subtitleString.isNotEmpty()) {
            holder.subtitleView.text = subtitleString
        } else {
            holder.subtitleView.text = ""
        }

        // bind caption, concat information taking care about null values
        val captionValue = item.captionInfo.label ?: ""
        // Same joining rule as the subtitle, applied to the caption label and detail.
        val captionString =
            if (captionValue.isNotEmpty()) {
                "$captionValue • "
            } else {
                captionValue
            } + item.captionDetail
        if (captionString.isNotEmpty()) {
            holder.captionView.text = captionString
        } else {
            holder.captionView.text = ""
        }

        // set image, with helper extension
        holder.imageView.loadImage(item.pictureUrl)

        // save item
        holder.itemView.tag = item

        // bind callback for navigate to detail
        holder.itemView.setOnClickListener { it ->
            onItemClick(item)
        }
    }

    override fun getItemCount(): Int = items.size
}
