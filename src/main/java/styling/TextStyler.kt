package styling

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import com.solnotor.lorlalia.sdk.android.core.utils.style.LorlaLiaStyle

/** Gives text views the UI kit's text styles. */
object TextStyler {
    /** Size and weight of [style]. */
    @JvmStatic
    fun apply(view: TextView, style: LorlaLiaStyle.StyleValue) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.sizeSp)
        applyFont(view, style)
    }

    @JvmStatic
    fun applyStyle(view: TextView, style: LorlaLiaStyle.StyleValue) = apply(view, style)

    /** Only the weight of [style]; the size stays. */
    @JvmStatic
    fun applyFont(view: TextView, style: LorlaLiaStyle.StyleValue) {
        if (style.bold) {
            view.setTypeface(view.typeface, Typeface.BOLD)
        } else {
            view.setTypeface(Typeface.create(view.typeface, Typeface.NORMAL), Typeface.NORMAL)
        }
    }
}
