/*
 * Shows chart header dates as labels, formatted as month and year or as year alone, depending on
 * timeInterval. Each label is half the screen wide. The label at selectedPosition is drawn fully
 * opaque and the rest are faded. Tapping a label makes it the selected one and smooth-scrolls the
 * RecyclerView to it. dates and timeInterval are plain vars, so nothing here notifies the adapter
 * when they change.
 */
package app.measures

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import app.adapters.PagerRecyclerAdapter
import app.extensions.screenWidth
import app.theme.textColor
import app.ui.binding.HeaderItemBinding
import com.solnotor.lorlalia.myprogress.features.measures.data.ChartTimeInterval
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChartLabelAdapter(
    values: List<Date> = listOf(),
    timeInterval: ChartTimeInterval = ChartTimeInterval.MONTH
) : PagerRecyclerAdapter<ChartLabelAdapter.LabelViewHolder>() {

    /**
     * This holds the binding from the most recent onCreateViewHolder. LabelViewHolder reads its
     * text view during construction, so inflation must happen before the holder is built.
     */
    lateinit var binding: HeaderItemBinding

    var dates: List<Date> = values

    var timeInterval: ChartTimeInterval = timeInterval

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        val item = dates[position]
        val context = holder.root.context
        holder.label.text = when (timeInterval) {
            ChartTimeInterval.MONTH -> SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(item)
            ChartTimeInterval.YEAR -> SimpleDateFormat("yyyy", Locale.getDefault()).format(item)
        }
        holder.label.layoutParams = RecyclerView.LayoutParams(
            context.screenWidth / 2,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The alpha is 0xFF (opaque) for the selected label and 0x55 (85 of 255, about a third)
        // for the others.
        holder.label.setTextColor(
            ColorUtils.setAlphaComponent(
                context.textColor,
                if (position == selectedPosition) 0xFF else 0x55
            )
        )
        // The listener captures the position at bind time. Selection changes are handled by
        // PagerRecyclerAdapter through selectedPosition.
        holder.root.setOnClickListener {
            selectedPosition = position
            getRecyclerView()?.smoothScrollToPosition(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        binding = HeaderItemBinding.inflate(layoutInflater)
        return LabelViewHolder(binding.root)
    }

    override fun getItemCount() = dates.size

    inner class LabelViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * The label comes from the shared binding field, not from v.
         */
        val label = binding.text
        val root = v
    }
}
