/*
 * Three list adapters for a trainer's screen. Two share a base that shows each string as a plain
 * text row. The third loads each string as an image URL into a fixed square view. All of them keep
 * the list they are given and redraw every row on each new list.
 */
package xl

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import utils.loadUrl

/** A list of text rows (a trainer's skills or expertises). */
open class TrainerTextAdapter : RecyclerView.Adapter<TrainerTextAdapter.Holder>() {
    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    private var items: List<String> = emptyList()

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))
    override fun onBindViewHolder(holder: Holder, position: Int) { holder.view.text = items[position] }
    override fun getItemCount() = items.size
}

/**
 * Both subclasses add no behaviour to the base.
 */
class TrainerSkillAdapter : TrainerTextAdapter()
class TrainerExpertiseAdapter : TrainerTextAdapter()

/** A row of a trainer's pictures. */
class TrainerImageCarouselAdapter : RecyclerView.Adapter<TrainerImageCarouselAdapter.Holder>() {
    class Holder(val view: ImageView) : RecyclerView.ViewHolder(view)

    private var items: List<String> = emptyList()

    fun setItems(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Each picture is 120 dp square; at a density of 2 that is 240 pixels.
        val size = (120 * parent.resources.displayMetrics.density).toInt()
        return Holder(ImageView(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) { holder.view.loadUrl(items[position]) }
    override fun getItemCount() = items.size
}
