/*
 * Opens a rating screen for one feedback type and topic, read from the launch intent, and shows it
 * in a single frame container. The form fragment and this activity share one UserRatingViewModel
 * scoped to the activity. The view model's step value drives navigation: Success swaps in the
 * success page and Done finishes the activity. Any error from the view model shows one generic
 * toast.
 */
package userrating

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.core.model.FeedbackTypes
import com.solnotor.lorlalia.v2.data.user.local.model.UserFeedbackTopic
import feedback.UserRatingViewModel

/** Hosts the rating form and, once the rating is sent, the success page; closes when the user is done. */
class UserRatingActivity : BaseActivity() {
    companion object {
        private const val EXTRA_TYPE = "feedback_type"
        private const val EXTRA_TOPIC = "feedback_topic"

        /**
         * Both enums travel as their names. onCreate maps each name back to its constant, and a
         * name that matches no constant leaves the view model's value as it was.
         */
        fun createIntent(context: Context, type: FeedbackTypes, topic: UserFeedbackTopic): Intent =
            Intent(context, UserRatingActivity::class.java).putExtra(EXTRA_TYPE, type.name).putExtra(EXTRA_TOPIC, topic.name)
    }

    private val viewModel by lazy { ViewModelProvider(this).get(UserRatingViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is built in code, so its id must be set here. The fragment transactions
        // and the lookup in the step observer find the container by that id.
        setContentView(FrameLayout(this).apply { id = R.id.rating_container })
        setTitle(R.string.rating_title)
        intent.getStringExtra(EXTRA_TYPE)?.let { name -> FeedbackTypes.values().firstOrNull { it.name == name } }?.let { viewModel.type = it }
        intent.getStringExtra(EXTRA_TOPIC)?.let { name -> UserFeedbackTopic.values().firstOrNull { it.name == name } }?.let { viewModel.topic = it }
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment that was shown, and replacing it here would put the form back over the success
        // page.
        if (savedInstanceState == null) replaceFragment(UserRatingFragment.newInstance(), R.id.rating_container)
        viewModel.step.observe(this) { step ->
            when (step) {
                // LiveData delivers the last Success again to a new observer, for example after
                // rotation. The check stops that repeat from replacing the success page with a new
                // copy.
                UserRatingViewModel.Step.Success ->
                    if (supportFragmentManager.findFragmentById(R.id.rating_container) !is UserRatingSuccessFragment) {
                        replaceFragment(UserRatingSuccessFragment.newInstance(), R.id.rating_container)
                    }
                UserRatingViewModel.Step.Done -> finish()
                else -> Unit
            }
        }
        // The message text is not shown. Any non-null value gives the same common error toast.
        viewModel.error.observe(this) { message ->
            if (message != null) Toast.makeText(this, R.string.common_error, Toast.LENGTH_SHORT).show()
        }
    }
}
