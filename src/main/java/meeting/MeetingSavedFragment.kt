/*
 * Shows a screen whose continue button, when tapped, posts an empty fragment result under
 * "result_action_key_continue" on the activity's fragment manager. Whatever listener the activity
 * registered for that key decides what happens next.
 */
package meeting

import android.os.Bundle
import android.view.View
import base.BaseVideoFragment
import com.solnotor.lorlalia.fninefitnesstraining.meet.R

class MeetingSavedFragment : BaseVideoFragment(R.layout.fragment_meeting_saved) {

    companion object {
        fun newInstance() = MeetingSavedFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_continue).setOnClickListener { onContinueClicked(it) }
    }

    private fun onContinueClicked(view: View){
        requireActivity().supportFragmentManager.setFragmentResult("result_action_key_continue", Bundle())
    }
}
