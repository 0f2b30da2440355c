package app.datepicker

import android.util.SparseArray
import com.solnotor.lorlalia.sdk.android.ui.core.bottompicker.PickerSection

object DatePatternUtils {
    /** The order of day, month and year in a date pattern: "dd/MM/yyyy" gives d, M, y. */
    fun toPatternArray(pattern: String): CharArray =
        pattern.filter { it == 'd' || it == 'M' || it == 'y' }.toList().distinct().toCharArray()

    /** The sections in the order of their positions. */
    fun toSections(sections: SparseArray<PickerSection>): ArrayList<PickerSection> =
        ArrayList((0 until sections.size()).map { sections.valueAt(it) })
}
