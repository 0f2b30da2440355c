package feedback

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.coach.data.UserRepository
import com.solnotor.lorlalia.sdk.android.core.model.FeedbackTypes
import com.solnotor.lorlalia.v2.data.user.local.UserStorage
import com.solnotor.lorlalia.v2.data.user.local.model.UserFeedbackTopic
import com.solnotor.lorlalia.v2.utils.AppDispatchers
import config.Constants
import remote.UserRemoteSource
import resource.Resource

/**
 * The rating screens' state, shared by the rating form and the success page of one activity: the form's
 * [submit] sends the four ratings to the service, the success page's [onDone] closes the flow.
 */
class UserRatingViewModel(application: Application) : AndroidViewModel(application) {

    /** The four answers, each 1 (very bad) to 5 (very good). */
    data class Ratings(val efficiency: Int, val motivation: Int, val equipment: Int, val overall: Int)

    enum class Step { Rating, Sending, Success, Done }

    private val repository by lazy {
        UserRepository(application, UserStorage(application), UserRemoteSource(application, AppDispatchers))
    }

    private val stepData = MediatorLiveData<Step>().apply { value = Step.Rating }
    val step: LiveData<Step> = stepData

    /** The service's message when the rating could not be sent. */
    val error = MediatorLiveData<String?>()

    var type: FeedbackTypes = FeedbackTypes.App
    var topic: UserFeedbackTopic = UserFeedbackTopic.App
    var feedback: String = ""

    fun submit(ratings: Ratings) {
        if (stepData.value == Step.Sending) return
        val source = repository.sendUserFeedback(
            Constants.SELECTED_FACILITY_ID, feedback, topic,
            ratings.efficiency, ratings.motivation, ratings.equipment, ratings.overall, type
        )
        stepData.addSource(source) { resource ->
            when (resource.status) {
                Resource.Status.LOADING -> stepData.value = Step.Sending
                Resource.Status.SUCCESS -> {
                    stepData.removeSource(source)
                    stepData.value = Step.Success
                }
                Resource.Status.ERROR -> {
                    stepData.removeSource(source)
                    error.value = resource.message
                    stepData.value = Step.Rating
                }
            }
        }
    }

    fun onDone() {
        stepData.value = Step.Done
    }
}
