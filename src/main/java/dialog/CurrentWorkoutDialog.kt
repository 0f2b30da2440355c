/*
 * Builds, in code, an opaque white panel with a title and two buttons. Each button first pops the
 * fragment back stack and then tells the listener which choice was made. The listener is a plain
 * field set through setListener after newInstance, so a recreated fragment has none until it is
 * set again.
 */
package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.solnotor.lorlalia.fninefitnesstraining.R

/** Asks, over the screen, whether to go on with the free workout under way or to start a new one. */
class CurrentWorkoutDialog : Fragment() {
    interface Listener {
        fun onContinue()
        fun onStartNew()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        fun button(text: Int, action: () -> Unit) = Button(context).apply {
            setText(text)
            // The back stack is popped before the callback runs, so the panel is asked to close
            // whichever choice is made. With no listener, a tap only closes it.
            setOnClickListener { parentFragmentManager.popBackStack(); action() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            // Being clickable, the panel consumes touches, so taps on it do not reach the views
            // beneath.
            isClickable = true
            setPadding(32, 32, 32, 32)
            addView(TextView(context).apply { setText(R.string.workout_current_title) })
            addView(button(R.string.workout_continue) { listener?.onContinue() })
            addView(button(R.string.workout_start_new) { listener?.onStartNew() })
        }
    }

    companion object {
        fun newInstance() = CurrentWorkoutDialog()
    }
}
