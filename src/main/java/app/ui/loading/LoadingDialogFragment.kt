/*
 * Shows a full-screen, non-cancelable loading dialog for an activity. Callers go through the
 * companion's show and dismiss. Both find the dialog by one fragment tag and run while holding a
 * lock on the activity. show first dismisses any dialog already under that tag, then adds a new
 * one.
 */
package app.ui.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

class LoadingDialogFragment : DialogFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        dialog?.window?.setLayout(-1, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, DialogStyles.loadingDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.apply {
            // Back presses and outside taps cannot close the dialog; only dismiss or show removes
            // it.
            setCancelable(false)
            setOnKeyListener(null)
        }

        return inflater.inflate(LayoutIds.loadingDialog, container, false)
    }

    companion object LoadingDialogManager {
        private const val LOADING_DIALOG_TAG = "LoadingDialogFragment"

        private fun findLoadingDialog(activity: FragmentActivity) : DialogFragment? {
            return activity.supportFragmentManager.findFragmentByTag(LOADING_DIALOG_TAG) as? DialogFragment
        }

        /**
         * Returns null when no dialog with the tag is found.
         */
        fun dismiss(activity: FragmentActivity): Unit? {
            return synchronized(activity) {
                // The state-loss variant avoids an exception when the activity has already saved
                // its state.
                findLoadingDialog(activity)?.dismissAllowingStateLoss()
            }
        }

        fun create() : LoadingDialogFragment {
            return LoadingDialogFragment()
        }

        fun show(activity: FragmentActivity) {
            synchronized(activity) {
                findLoadingDialog(activity)?.dismissAllowingStateLoss()

                val dialog = create()
                dialog.show(activity.supportFragmentManager, LOADING_DIALOG_TAG)
            }
        }
    }
}
