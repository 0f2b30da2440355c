/*
 * Shows the legend for a biometric's ideal range. Setting the biometric property drives every
 * update. With a range, it shows the in-range and out-of-range rows and writes the bounds and unit
 * into the in-range text; without one, it shows only the no-range row. Tapping the no-range text
 * opens a bottom sheet that explains ranges.
 */
package com.solnotor.lorlalia.myprogress.features.measures.biometric

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.ui.binding.IdealRangeLegendBinding
import app.ui.binding.InfoDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.solnotor.lorlalia.fninefitnesstraining.R
import measures.ui.NumberFormats
import model.Biometric
import ui.extensions.hide
import ui.extensions.show

class IdealRangeLegendView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    lateinit var binding: IdealRangeLegendBinding

    lateinit var dialogBinding: InfoDialogBinding

    init {
        binding = IdealRangeLegendBinding.inflate(LayoutInflater.from(context), this)
        dialogBinding = InfoDialogBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * This property must stay below the init block: initializers run in source order, and
     * dialogBinding has to be inflated before the dialog uses its root.
     */
    private val infoDialog: BottomSheetDialog = BottomSheetDialog(context).apply {
        setContentView(dialogBinding.root)
        setCancelable(true)
        dialogBinding.text.text = context.getString(R.string.measures_range_info)
    }

    var biometric: Biometric? = null
        set(value) {
            // Assigning null is ignored, so the previous biometric and the current layout stay as
            // they are.
            value?.let {
                field = value
                val rangeLayouts = listOf(binding.rangeInLayout, binding.rangeOutLayout)
                value.idealRange?.let { range ->
                    binding.rangeNoLayout.hide()
                    rangeLayouts.forEach(View::show)
                    // The value.unit inside the format call still refers to the biometric, because
                    // the new local is not yet in scope. With bounds 60 and 80 and unit kg, the
                    // text is (60 - 80 kg), with the numbers written by NumberFormats.flexible().
                    val value =
                        String.format("(%s - %s %s)",
                            NumberFormats.flexible().format(range.lower()),
                            NumberFormats.flexible().format(range.upper()),
                            value.unit
                        )
                    binding.rangeInText.text = context.getString(R.string.measures_in_range, value)
                }?:also{
                    binding.rangeNoLayout.show()
                    rangeLayouts.forEach(View::hide)
                }
                binding.rangeNoText.setOnClickListener { infoDialog.show() }
            }
        }
}
