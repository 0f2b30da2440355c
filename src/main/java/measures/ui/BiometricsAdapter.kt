/*
 * Binds a list of Biometric records to RecyclerView cards that show the first point's date and
 * value, a small chart and a favourite toggle. onCreateViewHolder inflates the card layout and,
 * when a positive width was given, forces that width and the optional margins onto each card.
 * onBindViewHolder reads the item by position and picks one of three value layouts: no points,
 * feet and inches, or a single number or label. It then routes taps through the callbacks the
 * caller supplies. The adapter never changes favourite state itself; it asks bookmarkFavorite at
 * each bind.
 */
package measures.ui

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.ui.loading.DrawableIds
import app.ui.loading.LayoutIds
import app.ui.loading.StringIds
import app.ui.loading.ViewIds

import com.solnotor.lorlalia.myprogress.features.measures.BiometricsCellChartView

import model.Biometric

import utils.ViewUtils.hide
import utils.ViewUtils.show

/**
 * bookmarkFavorite reports the current state, bookmarkClicked handles a tap on the disc and
 * biometricClicked a tap on the card; width 0 and an empty margin leave the inflated layout params
 * untouched.
 */
class BiometricsAdapter(

    val items: MutableList<Biometric>,
    private val bookmarkFavorite: (Biometric) -> (Boolean),
    private val bookmarkClicked: (Biometric) -> Unit,
    private val biometricClicked: (Biometric) -> Unit,
    private val width: Int = 0,
    private val margin: Array<Int> = arrayOf()

) : RecyclerView.Adapter<BiometricsAdapter.BiometricViewHolder>() {

    /**
     * width is the adapter's width handed over by onCreateViewHolder, while margin is read from
     * the enclosing adapter because this is an inner class.
     */
    inner class BiometricViewHolder(view: View, width: Int) : RecyclerView.ViewHolder(view) {

        val context: Context = view.context

        val valueText: TextView = view.findViewById(ViewIds.textValue)
        val titleText: TextView = view.findViewById(ViewIds.textTitle)
        val unitText: TextView = view.findViewById(ViewIds.textUnit)

        val dateText: TextView = view.findViewById(ViewIds.textDate)

        val saveImage: ImageView = view.findViewById(ViewIds.imageSave)
        val saveCaption: TextView = view.findViewById(ViewIds.textSaveCaption)

        val chart: BiometricsCellChartView = view.findViewById(ViewIds.chart)

        val valueText2: TextView = view.findViewById(ViewIds.textValue2)
        val unitText2: TextView = view.findViewById(ViewIds.textUnit2)

        init {

            // Sizing is skipped for a width of 0 or below, so margins are only ever applied
            // together with a width.
            if (width > 0) {
                // Inflated with attachToRoot false, the view may already carry MarginLayoutParams
                // from the parent; otherwise new wrap-content params are created, and the width
                // set below overrides them.
                val layoutParams =
                    view.layoutParams as? ViewGroup.MarginLayoutParams
                        ?: ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT
                        )

                layoutParams.width = width

                // margin holds left, top, right, bottom
                if (margin.isNotEmpty()) {
                    // A non-empty margin array needs at least four entries, or this indexing
                    // throws.
                    layoutParams.setMargins(margin[0], margin[1], margin[2], margin[3])
                }

                view.layoutParams = layoutParams
            }
        }
    }

    private fun setFavoriteIcon(imageView: ImageView, favorite: Boolean) {
        imageView.setImageResource(
            if (favorite) DrawableIds.favoriteOn else DrawableIds.favoriteOff
        )
    }

    override fun onBindViewHolder(holder: BiometricViewHolder, position: Int) {

        val biometric = items[position]

        holder.titleText.text = biometric.title
        // A recycled holder may still show the second value and unit from a feet-and-inches row.
        // Both are hidden before every bind and shown again only in that branch.
        hide(holder.valueText2)
        hide(holder.unitText2)

        if(biometric.points.isEmpty()) {
            holder.dateText.text = holder.context.getString(StringIds.noValue)
            holder.valueText.text = "- - -"
            hide(holder.unitText)
        } else {
            // Only the first point in the list is displayed in the text fields.
            val point = biometric.points.first()

            holder.dateText.text = DateFormat.getMediumDateFormat(holder.context)
                .format(point.date)

            // Feet-and-inches biometrics require point.feetInches to be non-null. Both parts are
            // truncated, so 5.9 ft and 10.7 in show as 5 ft and 10 in.
            if(biometric.isFeetInches) {
                holder.valueText.text = point.feetInches!!.feet.toInt().toString()
                holder.unitText.text = "ft"
                show(holder.unitText)

                holder.valueText2.text = point.feetInches!!.inches.toInt().toString()
                holder.unitText2.text = "in"
                show(holder.valueText2)
                show(holder.unitText2)

            } else {
                // A blank unit shows the point's label text instead of a number. Otherwise the
                // value gets up to two decimals, so 72.456 shows as 72.46 in an English locale.
                if(biometric.unit.isBlank()) {
                    holder.valueText.text = point.label
                    holder.unitText.text = ""
                } else {
                    holder.valueText.text = NumberFormats.flexible().format(point.value)
                    holder.unitText.text = biometric.unit
                }
                show(holder.unitText)
            }
        }

        holder.chart.setupBiometricCellChart(biometric)

        // bookmarkFavorite is queried here and again for the caption, so both follow its answer at
        // bind time. The icon changes after a tap only when the row is bound again.
        setFavoriteIcon(holder.saveImage, bookmarkFavorite(biometric))
        // The word beside the disc names what a tap does, as the detail screen's Favourite/Unfavourite.
        holder.saveCaption.setText(if (bookmarkFavorite(biometric)) StringIds.favoriteRemove else StringIds.favorite)

        // Listeners are set again on each bind, so they capture this row's biometric rather than
        // one left over from a recycled position.
        holder.saveImage.setOnClickListener {
            bookmarkClicked.invoke(biometric)
        }

        holder.itemView.setOnClickListener {
            biometricClicked.invoke(biometric)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BiometricViewHolder {
        return BiometricViewHolder(
            LayoutInflater.from(parent.context).inflate(
                LayoutIds.layoutItemChart, parent, false
            ), width
        )
    }

    /**
     * Replaces the contents of the same list object in place and returns addAll's result, which is
     * false when newItems is empty. It does not notify the adapter.
     */
    fun setItems(newItems: MutableList<Biometric>): Boolean {
        items.clear()
        return items.addAll(newItems)
    }

    override fun getItemCount() = items.size
}
