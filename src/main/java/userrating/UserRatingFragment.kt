/*
 * Collects four ratings, one per rating view, and submits them to a view model shared through the
 * activity. Each view starts mapped to null. The listener records each selection, and the continue
 * button is enabled only once no entry is null. Clicking continue turns the map into a ratings
 * object, using neutral for any missing value.
 */
package userrating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.data.user.local.model.UserRating
import com.solnotor.lorlalia.v2.features.user.feedback.shared.view.UserRatingView
import base.BaseFragment
import autoclear.autoCleared
import databinding.FragmentUserRatingBinding
import extensions.getThemeColor
import extensions.setBackgroundTint
import feedback.UserRatingViewModel
import utils.getColorCompat

class UserRatingFragment : BaseFragment() {

    private var binding by autoCleared<FragmentUserRatingBinding?>()
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(UserRatingViewModel::class.java)
    }

    /**
     * Keys are the four rating views, and a null value means that view has no selection yet.
     */
    private val selectedRatings = mutableMapOf<UserRatingView, UserRating?>()

    companion object {
        fun newInstance() = UserRatingFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentUserRatingBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a binding there are no views to wire, so setup stops here.
        if (binding == null) return

        listOf(
            binding!!.ratingView1,
            binding!!.ratingView2,
            binding!!.ratingView3,
            binding!!.ratingView4
        ).map { it to null }.let { selectedRatings.putAll(it) }

        // The button starts disabled because all four entries are null at this point.
        updateContinueButton(binding!!.buttonContinue, false)
        binding!!.buttonContinue.setOnClickListener {
            onContinueClicked(it)
        }
        selectedRatings.keys.forEach { userRatingView ->
            userRatingView.setUserRatingSelectedListener(ratingListener)
        }
    }

    private fun onContinueClicked(view: View) {
        // Neutral fills in for any view whose entry is still null.
        val defaultRating = UserRating.Neutral.value
        val ratings = UserRatingViewModel.Ratings(
            efficiency = selectedRatings[binding!!.ratingView1]?.value ?: defaultRating,
            motivation = selectedRatings[binding!!.ratingView2]?.value ?: defaultRating,
            equipment = selectedRatings[binding!!.ratingView3]?.value ?: defaultRating,
            overall = selectedRatings[binding!!.ratingView4]?.value ?: defaultRating
        )
        viewModel.submit(ratings)
    }

    private val ratingListener = object : UserRatingView.UserRatingSelectedListener {
        override fun onUserRatingSelected(view: UserRatingView, rating: UserRating?) {
            selectedRatings[view] = rating
            binding?.buttonContinue?.let { updateContinueButton(it, hasAllRatings()) }
        }
    }

    /**
     * True only when every entry holds a rating; an empty map would also give true.
     */
    private fun hasAllRatings(): Boolean = !selectedRatings.containsValue(null)

    /**
     * Enabled gets the theme colour tint, and disabled gets the action_colour tint. Both branches
     * change the binding's button; the argument only supplies the context.
     */
    private fun updateContinueButton(button: Button, enabled: Boolean) {
        if (enabled) {
            binding?.buttonContinue?.let { it.setBackgroundTint(button.context.getThemeColor()) }
            binding?.buttonContinue?.isEnabled = true
        } else {
            binding?.buttonContinue?.isEnabled = false
            binding?.buttonContinue?.let {
                it.setBackgroundTint(button.context.getColorCompat(R.color.action_colour))
            }
        }
    }

    /**
     * True when the binding is gone or the button's active flag is unset.
     */
    val isSubmitDisabled: Boolean
        get() = !(binding?.buttonContinue?.isActive ?: false)
}
