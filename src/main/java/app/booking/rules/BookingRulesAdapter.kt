/*
 * Shows the service booking rules in a list, with one row for each DefaultServiceBookingRules
 * value, giving its title and a description filled in with a duration. The cancellation and
 * scheduling limits come in as minutes through the constructor. formatDuration turns them into
 * hour and minute text when each row is bound.
 */
package app.booking.rules

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.services.book.data.DefaultServiceBookingRules

class BookingRulesAdapter(private val cancellationMinutes:Int, private val schedulingMinutes:Int): RecyclerView.Adapter<BookingRulesAdapter.BookingRulesViewHolder>() {

   inner class BookingRulesViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val view: View = v
        /**
         * The row views and the layout come from the services R class, while the duration strings
         * use the app R class.
         */
        val titleView: TextView = v.findViewById(com.solnotor.lorlalia.fninefitnesstraining.services.R.id.textRulesTitle)
        val descriptionView: TextView = v.findViewById(com.solnotor.lorlalia.fninefitnesstraining.services.R.id.textRulesDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingRulesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(com.solnotor.lorlalia.fninefitnesstraining.services.R.layout.item_service_booking_rules, parent, false)
        return BookingRulesViewHolder(view)
    }

    override fun getItemCount(): Int = DefaultServiceBookingRules.values().size

    override fun onBindViewHolder(holder: BookingRulesViewHolder, i: Int) {
        val context = holder.view.context
        val rules = DefaultServiceBookingRules.values()[i]
        with(holder) {
            titleView.text = context.getString(rules.titleRes)
            descriptionView.text = context.getString(rules.descriptionRes,
                when(rules){
                    DefaultServiceBookingRules.Cancellation -> formatDuration(context, cancellationMinutes)
                    DefaultServiceBookingRules.Scheduling -> formatDuration(context, schedulingMinutes)
                }
            )
        }
    }

    /**
     * Splits the minutes into whole hours and the remainder. 90 gives the single-hour text plus 30
     * minutes. 150 gives the plural hours text with 2, plus 30 minutes. 45 gives only 45 minutes.
     * Zero or negative input yields an empty string.
     */
    private fun formatDuration(context: Context, minutes: Int):String{
        val hours = minutes / 60
        val extraMinutes = minutes % 60

        var string = when{
            (hours == 1) -> {
                context.getString(R.string.format_hour)
            }
            (hours > 1) -> {
                context.getString(R.string.format_hours, hours.toString())
            }
            else -> {
                ""
            }
        }

        if (extraMinutes > 0){
            // The space is added only when an hour part came first.
            if (string.isNotEmpty()) string += " "

            string += context.getString(R.string.format_min, extraMinutes.toString())
        }

        return string
    }
}
