/*
 * Four tiles for the movement screen that fill in the hooks of MyMovementTile: a fixed id, a title
 * from string resources, a LiveData load from MyMovementInterface and a render that maps the
 * loaded data to strings. Three of them open a screen when tapped, after the base class's view
 * set-up; SpaceTile loads nothing and only reserves room.
 */
package tiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.lifecycle.LiveData
import base.MyMovementTile
import coach.Coach
import com.solnotor.lorlalia.sdk.android.challenges.model.Challenge
import com.solnotor.lorlalia.sdk.android.training.model.TrainingProgram
import com.solnotor.lorlalia.v2.features.home.mymovement.data.MyMovementInterface
import resource.Resource
import training.ui.TrainingProgramsActivity

/** The user's coaches. */
class CoachTile : MyMovementTile<List<Coach>>() {
    override val tileId = "coach"
    override fun title(): String = getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.mymovement_coach)
    override fun load(movement: MyMovementInterface): LiveData<Resource<List<Coach>>> = movement.getCoaches(requireContext(), false)
    /**
     * One string per coach, in the order of the loaded list.
     */
    override fun render(data: List<Coach>): List<String> = data.map { it.name }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super runs first so the base class's view set-up is done before the click listener is
        // attached.
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { startActivity(com.solnotor.lorlalia.v2.features.coach.CoachActivity.intent(requireContext())) }
    }
}

/** The challenges the user takes part in. */
class ChallengesTile : MyMovementTile<List<Challenge>>() {
    override val tileId = "challenges"
    override fun title(): String = getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.mymovement_challenges)
    override fun load(movement: MyMovementInterface): LiveData<Resource<List<Challenge>>> = movement.getUserChallenges(requireContext(), false)
    /**
     * Like the coaches, one name per challenge.
     */
    override fun render(data: List<Challenge>): List<String> = data.map { it.name }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { startActivity(com.solnotor.lorlalia.v2.features.challenges.ChallengesActivity.intent(requireContext())) }
    }
}

/** The user's current training program, shown once the user has one; a tap opens the programs. */
class TrainingProgramsTile : MyMovementTile<TrainingProgram>() {
    override val tileId = "trainingPrograms"
    override fun title(): String = getString(com.solnotor.lorlalia.fninefitnesstraining.R.string.mymovement_training_programs)
    override fun load(movement: MyMovementInterface): LiveData<Resource<TrainingProgram>> = movement.getTrainingPrograms(requireContext(), false)
    /**
     * A program without a name renders as an empty list.
     */
    override fun render(data: TrainingProgram): List<String> = listOfNotNull(data.name)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setOnClickListener { startActivity(TrainingProgramsActivity.createIntent(requireContext())) }
    }
}

/** Room at the end of the tiles. */
class SpaceTile : MyMovementTile<Unit>() {
    override val tileId = "space"
    override fun title(): String = ""
    /**
     * Returns null instead of a LiveData, as there is nothing to load.
     */
    override fun load(movement: MyMovementInterface): LiveData<Resource<Unit>>? = null
    override fun render(data: Unit): List<String> = emptyList()
    /**
     * minimumHeight is in pixels, so the gap's size on screen changes with the display density.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        Space(inflater.context).apply { minimumHeight = 96 }
    /**
     * Does not call super, so the base class's view set-up is skipped and the space gets no click
     * listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = Unit
}
