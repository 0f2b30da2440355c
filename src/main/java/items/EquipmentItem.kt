/*
 * Binds an equipment availability to a list row: its name, free count out of total, and its free
 * slot times as hours and minutes.
 */
package items

import android.view.View
import android.widget.TextView
import adapter.Section
import availability.EquipmentAvailability
import com.solnotor.lorlalia.fninefitnesstraining.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A row of the equipment screen: the equipment, how many are free now and its next free slots. */
class EquipmentItem(val availability: EquipmentAvailability) : Section.Row {
    override val layoutRes: Int get() = R.layout.item_equipment

    override fun bind(view: View) {
        val context = view.context
        view.findViewById<TextView>(R.id.equipment_name).text = availability.name
        view.findViewById<TextView>(R.id.equipment_available).text =
            context.getString(R.string.equipment_available, availability.available, availability.total)
        // Slots are epoch milliseconds shown in 24-hour time; two slots at 9:00 and 14:30 local
        // time show as "09:00  14:30", separated by two spaces.
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        view.findViewById<TextView>(R.id.equipment_slots).text =
            if (availability.freeSlots.isEmpty()) context.getString(R.string.equipment_no_slots)
            else availability.freeSlots.joinToString("  ") { format.format(Date(it)) }
    }

    companion object {
        /**
         * Makes one row per availability, in the list's order.
         */
        fun fromAvailabilities(list: List<EquipmentAvailability>): List<EquipmentItem> = list.map { EquipmentItem(it) }
    }
}
