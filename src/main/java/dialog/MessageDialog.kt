/*
 * newInstance stores every text and the caller's bundle in the fragment arguments, so they survive
 * recreation. onCreateDialog builds an AlertDialog from those arguments, adding only the buttons
 * whose label is non-null. Each tap and the dismissal are forwarded, with the tag and the extras
 * bundle, to the hosting activity when it implements Listener.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A message with up to three buttons; the host activity, if a [Listener], hears which was tapped. */
class MessageDialog : DialogFragment() {

    interface Listener {
        fun onPositiveClick(tagID: String, bundle: Bundle)
        fun onNegativeClick(tagID: String, bundle: Bundle)
        fun onNeutralClick(tagID: String, bundle: Bundle)
        fun onDismiss(tagId: String, bundle: Bundle)
    }

    /**
     * This is looked up on each use rather than stored, so an activity recreated since creation is
     * the one called.
     */
    private val listener get() = activity as? Listener
    /**
     * A missing tag becomes an empty string.
     */
    private val tagId get() = requireArguments().getString("tag").orEmpty()
    /**
     * When no bundle was stored, listeners get the shared empty bundle.
     */
    private val extras get() = requireArguments().getBundle("bundle") ?: Bundle.EMPTY

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext()).apply {
            setTitle(args.getString("title"))
            setMessage(args.getString("message"))
            args.getString("positive")?.let { setPositiveButton(it) { _, _ -> listener?.onPositiveClick(tagId, extras) } }
            args.getString("negative")?.let { setNegativeButton(it) { _, _ -> listener?.onNegativeClick(tagId, extras) } }
            args.getString("neutral")?.let { setNeutralButton(it) { _, _ -> listener?.onNeutralClick(tagId, extras) } }
        }.create()
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        // Without this check, requireArguments would throw on an instance that has no arguments. A
        // button tap also dismisses the dialog, so the listener hears the click and then
        // onDismiss.
        if (arguments != null) listener?.onDismiss(tagId, extras)
    }

    companion object {
        fun newInstance(
            tag: String, title: String, message: String, positive: String?, negative: String?, neutral: String?, bundle: Bundle
        ) = MessageDialog().apply {
            arguments = Bundle().apply {
                putString("tag", tag); putString("title", title); putString("message", message)
                // putString with a null label stores null, so getString returns null later and
                // that button is left out.
                putString("positive", positive); putString("negative", negative); putString("neutral", neutral)
                putBundle("bundle", bundle)
            }
        }
    }
}
