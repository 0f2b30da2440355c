/*
 * Asks the user to confirm ending a meeting in a full-height bottom sheet. The caller supplies a
 * confirm callback through setOnConfirm. The end button runs that callback and then dismisses,
 * while the resume button only dismisses. The callback is dropped in onDestroy, so the fragment
 * stops holding a reference to it.
 */
package meeting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solnotor.lorlalia.fninefitnesstraining.meet.R
import widgets.LayoutUtils

class CloseMeetingDialog : BottomSheetDialogFragment() {

    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirm(onConfirm: (() -> Unit)?) {
        this.onConfirm = onConfirm
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_dialog_close_meeting, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        onConfirm = null
    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            val bottomSheet = it.findViewById<View>(com.solnotor.lorlalia.fninefitnesstraining.R.id.design_bottom_sheet)
            bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            LayoutUtils.setBackground(bottomSheet, 0)
        }

        // Peek at the full measured content height
        view?.let { v ->
            v.post {
                (dialog as BottomSheetDialog).behavior.peekHeight = v.measuredHeight
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.close_end).setOnClickListener {
            // The callback runs before dismiss, and is skipped without error if none was set.
            onConfirm?.invoke()
            dismiss()
        }
        view.findViewById<View>(R.id.close_resume).setOnClickListener {
            dismiss()
        }
    }
}
