/*
 * Shows the rating sheet, sends a positive star count as class feedback and reports the user's
 * choice to the opener as a fragment result. The InfoBundle travels in the arguments and supplies
 * both the title and the id being rated. Each button sets its result and then dismisses the sheet.
 */
package rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.rating.model.InfoBundle
import com.solnotor.lorlalia.v2.features.rating.model.ClassRatingActionInfo
import com.solnotor.lorlalia.v2.features.rating.model.VodRatingActionInfo
import app.coach.data.UserRepository
import com.solnotor.lorlalia.sdk.android.core.model.FeedbackTypes
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.UserFeedbackTopic
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import config.Constants
import remote.UserRemoteSource

/**
 * Asks the user to rate the session just ended (a video, a class). "Continue" sends the stars given and reports them under
 * [RESULT_CONTINUE], "cancel" reports under [RESULT_CANCEL]; the screen that opened it goes on from there.
 */
class RatingBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * This is read from the arguments on each access; with no bundle stored, or one of another
     * type, it is null.
     */
    val info: InfoBundle? get() = arguments?.getSerializable(ARG_INFO) as? InfoBundle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rating_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.rating_title).text = info?.sourceContentTitle.orEmpty()
        val stars = view.findViewById<RatingBar>(R.id.rating_bar)
        view.findViewById<Button>(R.id.rating_continue).setOnClickListener {
            // A half star is dropped here: 3.5 stars become 3.
            val rating = stars.rating.toInt()
            // The stars go to the service as the overall rating of what is rated (the video or the class).
            if (rating > 0) {
                val app = requireActivity().application
                // A video is rated by its content id, a class by its event id; with no action info
                // the id sent is empty.
                val rated = when (val action = info?.actionInfo) {
                    is VodRatingActionInfo -> action.contentId
                    is ClassRatingActionInfo -> action.eventId
                    null -> ""
                }
                // This is observed on the activity, not on the sheet, because the sheet is
                // dismissed just after.
                UserRepository(app, UserStorage(app), UserRemoteSource(app, AppDispatchers)).sendUserFeedback(
                    Constants.SELECTED_FACILITY_ID, rated, UserFeedbackTopic.Classes, null, null, null, rating, FeedbackTypes.Class
                ).observe(requireActivity()) {}
            }
            // The result is set even when no stars were given and nothing was sent; the opener
            // then receives 0.
            setFragmentResult(RESULT_CONTINUE, bundleOf(EXTRA_RATING to stars.rating.toInt()))
            dismiss()
        }
        view.findViewById<Button>(R.id.rating_cancel).setOnClickListener {
            setFragmentResult(RESULT_CANCEL, Bundle())
            dismiss()
        }
    }

    companion object {
        const val RESULT_CONTINUE = "RatingBottomSheetDialogFragment.result_action_key_continue"
        const val RESULT_CANCEL = "RatingBottomSheetDialogFragment.result_action_key_cancel"
        const val EXTRA_RATING = "rating"
        private const val ARG_INFO = "info"

        /**
         * The first argument wins, and the second is used only when the first is null; with both
         * null, info reads as null.
         */
        fun newInstance(infoBundle: InfoBundle? = null, bundle: InfoBundle? = null): RatingBottomSheetDialogFragment =
            RatingBottomSheetDialogFragment().apply { arguments = bundleOf(ARG_INFO to (infoBundle ?: bundle)) }
    }
}
