/*
 * Shared base for aggregator fragments that load content one page at a time.
 * downloadAggregatorItems asks the VodViewModel for a range and passes a successful Triple of
 * vods, events and categories to the subclass's onDataLoaded. On error, the subclass's hasItems
 * decides whether to fall back to the loading view. The three show helpers switch between the
 * loading, empty and list views, and each does nothing once the fragment has no view.
 */
package app.aggregator

import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.events.model.Category
import app.events.model.Event
import app.events.model.Vod
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import base.BaseFragment
import resource.ResultCallback
import utils.hide
import utils.log
import utils.show
import app.vod.VodViewModel

abstract class BaseAggregatorFragment : BaseFragment(R.layout.fragment_aggregator) {

    /**
     * Created on first access and scoped to this fragment, so every page request from one fragment
     * goes to the same view model.
     */
    protected val viewModel: VodViewModel by lazy {
        ViewModelProvider(this).get(VodViewModel::class.java)
    }

    protected fun downloadAggregatorItems(aggregatorId: String, from: Int, to: Int) {
        log("downloadAggregatorItems: from: $from to: $to")
        // Call this only after the view exists, because viewLifecycleOwner and requireContext()
        // throw before that.
        viewModel.getEventDetailsPaged(requireContext(), aggregatorId, from, to)
            .observe(viewLifecycleOwner,
                object :
                    ResultCallback<Triple<List<Vod>, List<Event>, List<Category>>>() {
                    override fun onSuccess(data: Triple<List<Vod>, List<Event>, List<Category>>) {
                        onDataLoaded(data)
                    }

                    // A failed page keeps any items already on screen; the loading view comes back
                    // only when nothing has been shown yet.
                    override fun onError() {
                        if (!hasItems()) {
                            showLoading()
                        }
                    }
                })
    }

    abstract fun onDataLoaded(data: Triple<List<Vod>, List<Event>, List<Category>>)

    abstract fun hasItems(): Boolean

    protected fun showItems() {
        view?.findViewById<View>(R.id.loadingView)?.hide()
        view?.findViewById<View>(R.id.empty)?.hide()
        view?.findViewById<View>(R.id.recyclerView)?.show()
    }

    protected fun showEmptyState() {
        view?.findViewById<View>(R.id.empty)?.show()
        view?.findViewById<View>(R.id.recyclerView)?.hide()
    }

    /**
     * Hides the empty and list views so that only the spinner remains visible.
     */
    protected fun showLoading() {
        view?.findViewById<View>(R.id.empty)?.hide()
        view?.findViewById<View>(R.id.loadingView)?.show()
        view?.findViewById<View>(R.id.recyclerView)?.hide()
    }

    companion object
}
