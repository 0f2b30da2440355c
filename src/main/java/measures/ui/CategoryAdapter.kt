/*
 * Lists measure categories behind a fixed favourites entry and highlights the selected row.
 * Adapter position 0 is favourites and position n maps to items[n-1], so the item count is one
 * more than the list size. selectedIndex holds an adapter position and is set through
 * setSelectedCategory. A tap passes the row's category, null for favourites, to the listener and
 * then redraws the old and the tapped rows.
 */
package measures.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.ui.binding.CategoryItemBinding

import com.solnotor.lorlalia.fninefitnesstraining.R

import model.MeasureCategory

internal class CategoryAdapter(
    private val items: MutableList<MeasureCategory?>,
    private val listener: (MeasureCategory?) -> Unit
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Holds only the most recently inflated row binding. onCreateViewHolder must assign it before
     * constructing the holder, whose nameText reads it at construction time.
     */
    lateinit var binding : CategoryItemBinding
    private var selectedIndex: Int = 0

    inner class CategoryViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val context: Context = rootView.context
        val nameText: TextView = binding.nameText
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {

        // Position 0 is the favorites entry; categories follow it.
        val favoriteCategory = position == 0
        val category = if (favoriteCategory) null else items[position-1]

        val colorMain = ContextCompat.getColor(holder.context, R.color.main_colour)
        val colorMainAlpha = ContextCompat.getColor(holder.context, R.color.main_colour_50)
        val colorAlt = ContextCompat.getColor(holder.context, R.color.accent_colour)

        holder.nameText.setTextColor(if (selectedIndex == position) colorAlt else colorMainAlpha)
        holder.nameText.text = if (favoriteCategory) {
            holder.context.getString(R.string.measures_favorites)
        } else {
            category?.name
        }

        if (selectedIndex == position) {
            holder.rootView.setBackgroundColor(colorMain)
        } else {
            holder.rootView.setBackgroundResource(com.solnotor.lorlalia.fninefitnesstraining.myprogress.R.drawable.bg_category)
        }

        // selectedIndex changes only through setSelectedCategory, so these two redraws move the
        // highlight only if the listener has updated it by then.
        holder.rootView.setOnClickListener {
            val oldIndex = selectedIndex

            // The listener logs the tap.
            listener.invoke(category)

            notifyItemChanged(oldIndex)
            notifyItemChanged(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        binding = CategoryItemBinding.inflate(LayoutInflater.from(parent.context))
        return CategoryViewHolder(binding.root)
    }

    fun setItems(newItems: MutableList<MeasureCategory?>): Boolean {
        items.clear()
        return items.addAll(newItems)
    }

    fun setSelectedCategory(category: MeasureCategory?) {
        // Converts a category to an adapter position: a category at items index 2 gives 3, while
        // null, or a category not in the list (-1 + 1), gives 0, the favourites row.
        selectedIndex = if (category == null) 0 else items.indexOf(category)+1
    }

    override fun getItemCount() = items.size+1
}
