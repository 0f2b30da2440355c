/*
 * Shows a one-button alert built in onCreateDialog. The OK button has no listener, so a tap only
 * dismisses the dialog. show adds a new instance under TAG each time it is called.
 */
package meet.device

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.solnotor.lorlalia.fninefitnesstraining.R

/** Tells the user the session's link was sent to them. */
class ShareLinkDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.meeting_share_link_sent)
            .setPositiveButton(R.string.common_ok, null)
            .create()

    companion object {
        // The fragment tag that show registers the dialog under.
        const val TAG = "ShareLinkDialog"

        fun show(fragmentManager: FragmentManager) {
            ShareLinkDialog().show(fragmentManager, TAG)
        }
    }
}
