package com.solnotor.lorlalia.v2.features.upselling

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solnotor.lorlalia.fninefitnesstraining.R
import java.io.Serializable

/**
 * Asks the user to confirm that taking part spends credits of a product they hold. On confirmation it sets the
 * fragment result [RESULT_ACTION_KEY_NEXT_STEP] for the screen that opened it, which then goes on.
 */
class UpsellingCheckBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /** What is taken part in (or the product), the credits it spends, and the confirm button's label. */
    class BundleInfo(val title: String, val credits: Int, val actionLabel: String) : Serializable

    private val info: BundleInfo? get() = arguments?.getSerializable(EXTRA_INFO) as? BundleInfo

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_upselling_check, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val info = info ?: return dismiss()
        view.findViewById<TextView>(R.id.upselling_title).text = info.title
        view.findViewById<TextView>(R.id.upselling_message).text =
            resources.getQuantityString(R.plurals.upselling_credits_used, info.credits, info.credits)
        view.findViewById<Button>(R.id.upselling_confirm).apply {
            text = info.actionLabel
            setOnClickListener {
                parentFragmentManager.setFragmentResult(RESULT_ACTION_KEY_NEXT_STEP, bundleOf())
                dismiss()
            }
        }
        view.findViewById<Button>(R.id.upselling_cancel).setOnClickListener { dismiss() }
    }

    companion object {
        const val RESULT_ACTION_KEY_NEXT_STEP = "UpsellingCheckBottomSheetDialogFragment::result_action_key_next_step"
        private const val EXTRA_INFO = "info"

        fun newInstance(info: BundleInfo) = UpsellingCheckBottomSheetDialogFragment().apply {
            arguments = bundleOf(EXTRA_INFO to info)
        }
    }
}
