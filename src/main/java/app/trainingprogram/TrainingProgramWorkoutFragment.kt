/*
 * Shows one workout as a list of exercise items, with a summary box and an add-program button. It
 * uses the activity-scoped TrainingProgramViewModel. onCreate gives it the ids from the arguments,
 * starts the wizard check that shows or hides the button, and builds one ExoPlayer that every
 * exercise item shares. onViewCreated observes workout and then asks for it to be loaded, and
 * bindWorkoutDetails fills the list and the box. The player lives from onCreate to onDestroy, so
 * it outlasts view recreation.
 */
package app.trainingprogram

import adapters.getFastAdapter
import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import autoclear.autoCleared
import base.ActivityUtils
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.core.widget.RoundButton
import com.solnotor.lorlalia.sdk.android.training.model.Workout
import databinding.FragmentTrainingProgramWorkoutBinding
import exercise.ExerciseItem
import resource.ResultCallback
import theme.ThemeColors
import ui.hide
import ui.show
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil

class TrainingProgramWorkoutFragment : Fragment() {

    /**
     * Read with ?. throughout, because callbacks can run when no view exists.
     */
    private var binding: FragmentTrainingProgramWorkoutBinding? by autoCleared()
    private lateinit var viewModel: TrainingProgramViewModel
    /**
     * Created with the fragment, so it keeps its items across view recreation; bindWorkoutDetails
     * diffs new items into it.
     */
    private val itemAdapter = ItemAdapter<IItem<*, *>>()
    private lateinit var exoPlayer: ExoPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments become empty strings.
        val trainingProgramId = this.arguments?.getString("trainingProgramId") ?: ""
        val facilityId = this.arguments?.getString("facilityId") ?: ""
        // Scoped to the activity, so this call overwrites the ids for every fragment that shares
        // this ViewModel.
        viewModel = ViewModelProvider(requireActivity()).get(TrainingProgramViewModel::class.java)
        viewModel.setProgramIds(trainingProgramId, facilityId)

        // Observed with the fragment as owner, not the view, so binding may be null here. The
        // button is shown only when the flag is true, and errors leave it in its current state.
        viewModel.checkWizardCompleted(requireContext()).observe(this, object : ResultCallback<Boolean>() {
            override fun onLoading() {
                binding?.buttonAddProgram?.let { hide(it) }
            }

            override fun onSuccess(data: Boolean) {
                binding?.buttonAddProgram?.let {
                    if (data) {
                        show(it)
                    } else {
                        hide(it)
                    }
                }
            }
        })

        // One player for all exercise items; it is released in onDestroy.
        exoPlayer = SimpleExoPlayer.Builder(requireContext())
            .setTrackSelector(com.google.android.exoplayer2.trackselection.DefaultTrackSelector(requireContext()))
            .build()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentTrainingProgramWorkoutBinding.inflate(inflater, container, false)

        val colorPrimary = ThemeColors.getPrimaryColor(requireContext())
        val colorPrimaryText = ThemeColors.getPrimaryTextColor(requireContext())

        (activity as? ActivityUtils)?.setupToolbar(binding?.toolbar, true, true, true)

        setupRecyclerView()
        binding?.boxInfo?.let {
            it.setTint(colorPrimaryText)
            it.setHeaderVisible(false)
            it.setFooterVisible(false)
        }

        binding?.buttonAddProgram?.setOnClickListener {
            Analytics.getInstance().logEvent("addProgramFromWorkout")
            val activity = requireActivity()
            // Each click opens a new dialog with its own LiveData; progress starts only after OK,
            // while the program-name request runs in the ViewModel.
            viewModel.showConfirmDialog(activity).observe(viewLifecycleOwner, {
                if (it == true) {
                    binding?.buttonAddProgram?.showProgress()
                }
            })
        }
        binding?.buttonAddProgram?.setCustomizations(
            RoundButton.customizations()
                .backgroundColor(colorPrimary)
                .strokeColor(colorPrimary)
                .textColor(colorPrimaryText)
        )
        return binding?.root
    }

    override fun onDestroy() {
        exoPlayer.release()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // workout is activity-scoped and keeps its last value, so a recreated view is bound at
        // once and loadWorkout then fetches again.
        observeWorkout()
        viewModel.loadWorkout(requireContext())
    }

    private fun observeWorkout() {
        viewModel.workout.observe(viewLifecycleOwner, { result ->
            if (result != null) {
                bindWorkoutDetails(result)
            } else {
                // A null value hides the summary box and shows the generic error toast.
                binding?.boxInfo?.let { hide(it) }
                Toast.makeText(context, getString(R.string.common_error), Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun setupRecyclerView() {
        // An empty second adapter placed after itemAdapter (order 1), with automatic ids for any
        // items added later.
        val footerAdapter = ItemAdapter<IItem<*, *>>()
        footerAdapter.withUseIdDistributor(true)
        val fastAdapter = getFastAdapter(itemAdapter)
        fastAdapter.addAdapter(1, footerAdapter)
        binding?.recyclerView?.let {
            it.setHasFixedSize(true)
            it.setLayoutManager(LinearLayoutManager(requireActivity()))
            it.setAdapter(fastAdapter)
        }
    }

    private fun bindWorkoutDetails(workout: Workout) {
        // Every item gets the same player instance.
        val list = ExerciseItem.createItems(workout.exercises, exoPlayer)
        // The diff keeps rows that did not change instead of rebuilding the whole list.
        FastAdapterDiffUtil.set(itemAdapter, list)
        val activity = activity
        activity?.setTitle(workout.name)
        // The duration is divided by 60 before it is put into the format_min string.
        binding?.boxInfo?.setTextDuration(getString(R.string.format_min, (workout.duration / 60).toString()))
        binding?.boxInfo?.setTextMoves(getString(R.string.format_moves, workout.moves.toString()))
        binding?.boxInfo?.setTextExercisesNumber(getString(R.string.format_exe, workout.countExe.toString()))
    }

    companion object {
        /**
         * These keys must match the ones onCreate reads, and a missing key becomes an empty id
         * there.
         */
        fun newInstance(trainingProgramId: String, facilityId: String): TrainingProgramWorkoutFragment {
            val fragment = TrainingProgramWorkoutFragment()
            val args = Bundle()
            args.putString("trainingProgramId", trainingProgramId)
            args.putString("facilityId", facilityId)
            fragment.arguments = args
            return fragment
        }
    }

}
