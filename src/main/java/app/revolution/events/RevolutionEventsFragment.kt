/*
 * Shows the live sessions scheduled for one day in a list, with the day passed as epoch
 * milliseconds in the fragment arguments. Once the view exists, it sets up the adapter and
 * recycler view, then observes trainers, categories and that day's schedule from VodViewModel
 * combined into one result. While loading it shows the loading view; on success it shows either
 * the empty-state view or the items built from all three lists. Tapping an item that has not ended
 * opens the event summary screen for a result.
 */
package app.revolution.events

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.zipResources3
import resource.ResultCallback
import app.events.model.Category
import app.events.model.LiveSession
import app.events.model.Trainer
import utils.hide
import utils.show
import app.vod.binding.FragmentVodEventsBinding
import app.vod2.EventItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.solnotor.lorlalia.fninefitnesstraining.R
import autoclear.autoCleared
import com.solnotor.lorlalia.vod.features.event.VodEventActivity
import decoration.SpacingDecoration
import decoration.ItemSpacingDecoration
import app.vod.VodViewModel
import java.util.Date

class RevolutionEventsFragment: Fragment() {


    companion object {
        /**
         * Stores the day under the "date" key that onViewCreated reads back; a day at or before
         * the epoch (time 0 or less) leads to nothing being loaded.
         */
        fun newInstance(day: Date): RevolutionEventsFragment {
            val revolutionEventsFragment = RevolutionEventsFragment()
            val args = Bundle()
            args.putLong("date", day.time)
            revolutionEventsFragment.arguments = args
            return revolutionEventsFragment
        }
    }

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider(this).
     */
    private val viewModel: VodViewModel by lazy {
        ViewModelProvider(this).get(VodViewModel::class.java)
    }

    /**
     * Valid only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentVodEventsBinding? = null

    /**
     * Held through the autoCleared delegate and assigned a new adapter each time the view is
     * created.
     */
    private var fastItemAdapter: FastItemAdapter<EventItem>? by autoCleared()

    private fun onItemClick(
        v: View?,
        adapter: IAdapter<EventItem>,
        item: EventItem,
        position: Int
    ): Boolean {
        // Items without a search event, and events that have ended, do nothing on click, yet the
        // click is still reported as handled by returning true.
        item.searchEvent?.let {
            if (!it.hasEnded()) {
                startActivityForResult(
                    VodEventActivity.createSummaryIntent(
                        requireContext(),
                        it,
                        item.trainer,
                        item.categories
                    ),
                    899
                )
            }
        }

        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentVodEventsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fastItemAdapter = FastItemAdapter()
        fastItemAdapter!!.withOnClickListener(::onItemClick)

        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(requireContext())
            // itemAnimator may be null, in which case the animation durations are left unset.
            itemAnimator?.apply {
                addDuration = 500L
                removeDuration = 500L
                moveDuration = 500L
                changeDuration = 500L


            }
            resources.getDimensionPixelSize(R.dimen.element_spacing).let {
                addItemDecoration(
                    SpacingDecoration(
                        it,
                        horizontal = true,
                        vertical = false
                    ).setIncludeEdge(true)
                )
                addItemDecoration(ItemSpacingDecoration(it, true, true))
            }
            setHasFixedSize(true)
            adapter = fastItemAdapter
        }
        // Bundle.getLong returns 0 when the key is absent, so the date > 0 check skips loading for
        // a fragment not built by newInstance.
        arguments?.getLong("date")?.let { date ->
            if (date > 0){
                val zip =
                    zipResources3(
                        viewModel.getTrainers(requireContext()),
                        viewModel.getCategories(requireContext()),
                        viewModel.getScheduleForDate(requireContext(), Date(date))
                    )
                // Observed with viewLifecycleOwner, so these callbacks, which touch binding, stop
                // once the view is destroyed.
                zip.observe(viewLifecycleOwner, object : ResultCallback<Triple<List<Trainer>, List<Category>, List<LiveSession>>>(){
                    override fun onLoading() {
                        binding.loadingView.show()
                        binding.recyclerView.hide()
                    }

                    override fun onSuccess(data: Triple<List<Trainer>, List<Category>, List<LiveSession>>) {
                        Log.d("RevolutionEventsFrag", "events: ${data.third.size}")
                        binding.loadingView.hide()
                        binding.recyclerView.show()
                        // Only the schedule list chooses between the empty view and the list;
                        // trainers and categories just feed item creation. Clearing first means a
                        // repeated success replaces the items instead of appending.
                        if (data.third.isEmpty()){
                            binding.recyclerView.hide()
                            binding.noLive.show()
                        } else {
                            binding.recyclerView.show()
                            binding.noLive.hide()
                            fastItemAdapter?.clear()
                            fastItemAdapter?.add(EventItem.createItems(data.third, data.first, data.second))
                        }

                    }

                })
            }
        }



    }
}
