/*
 * Shows a done button with " >" appended to its label and passes its click to the view model. The
 * view model comes from the activity's provider, so it is the same instance the rating screen
 * submits to when both are in one activity.
 */
package userrating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import base.BaseFragment
import autoclear.autoCleared
import databinding.FragmentUserRatingSuccessBinding
import feedback.UserRatingViewModel

class UserRatingSuccessFragment : BaseFragment() {

    private var binding by autoCleared<FragmentUserRatingSuccessBinding?>()
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(UserRatingViewModel::class.java)
    }

    companion object {
        fun newInstance() = UserRatingSuccessFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentUserRatingSuccessBinding.inflate(inflater, container, false)

        // The suffix is added each time the view is created, starting from the layout's label.
        binding?.doneButton?.text = "${binding?.doneButton?.text} >"
        binding?.doneButton?.setOnClickListener {
            onDoneClicked(it)
        }
        return binding?.root
    }

    private fun onDoneClicked(view: View) {
        viewModel.onDone()
    }
}
