/*
 * Shows an aggregator's categories in a two-column grid, and tapping one opens that category's VOD
 * list. onViewCreated reads the id argument, wires up the adapter, spacing and endless-scroll
 * listener, shows loading and requests items 0 to 10. The scroll listener requests later pages
 * through the base class's downloadAggregatorItems. Each response reaches onDataLoaded, which
 * replaces the adapter's list with that response's categories. newInstance is the way to supply
 * the id.
 */
package app.aggregator

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.vod2.CategoryItem
import app.events.model.Category
import app.events.model.Event
import app.events.model.Vod
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.vod.features.vod.VodsActivity
import decoration.GridSpacingItemDecoration
import autoclear.autoCleared
import scroll.EndlessScrollListener
import utils.px
import utils.screenWidth

class CategoryAggregatorFragment : BaseAggregatorFragment() {

	/**
	 * Stays empty if the fragment was created without an "id" argument.
	 */
	private var aggregatorId: String = ""
	private var fastItemAdapter: FastItemAdapter<CategoryItem>? by autoCleared()
	private var scrollListener: EndlessScrollListener? by autoCleared()

	private class LoadMoreScrollListener(
		private val recyclerView: RecyclerView,
		private val fragment: CategoryAggregatorFragment
	) :
		EndlessScrollListener() {
		override fun onLoadMore(currentPage: Int) {
			// Posting runs the request on a later pass of the main loop instead of inside the
			// scroll callback.
			recyclerView.post { loadNextPage(fragment) }
		}

		private fun loadNextPage(fragment: CategoryAggregatorFragment) {
			// Worked cases: 0 items requests 0 to 10, 10 items requests 11 to 20, and 15 items
			// requests nothing because 15 is not a multiple of 10.
			val currentItems = fragment.fastItemAdapter?.adapterItemCount ?: 0
			val nextItems = currentItems + 10
			// Only request more when the loaded items fill whole pages of 10
			if (currentItems % 10 == 0) {
				val from =
					if (currentItems > 0) currentItems + 1 else currentItems
				fragment.downloadAggregatorItems(fragment.aggregatorId, from, nextItems)
			}
		}
	}

	override fun hasItems(): Boolean {
		return (fastItemAdapter?.itemCount ?: 0) > 0
	}

	override fun onDataLoaded(data: Triple<List<Vod>, List<Event>, List<Category>>) {
		showItems()
		// Each cell is half the screen width minus twice px(16); with a 1080 px screen and px(16)
		// returning 48, that is 540 - 96 = 444.
		val recyclerViewWidth = requireActivity().screenWidth / 2 - (requireContext().px(16) * 2)
		fastItemAdapter?.setNewList(
			CategoryItem.createItems(data.third, recyclerViewWidth)
		)
		// The empty state appears only when the response has neither categories nor vods.
		if (fastItemAdapter?.itemCount == 0 && data.first.isEmpty()) {
			showEmptyState()
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		aggregatorId = arguments?.getString("id").orEmpty()
		fastItemAdapter = FastItemAdapter()
		val itemAdapter = fastItemAdapter!!
			.apply {
				withOnClickListener { _, _, item, _ ->
					startActivity(
						VodsActivity.createCategoryIntent(
							requireContext(),
							item.category
						)
					)
					// Returning true marks the click as handled.
					true
				}
			}
		view.findViewById<RecyclerView>(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.recyclerView)
			.apply {
				layoutManager = GridLayoutManager(requireContext(), 2)
				adapter = itemAdapter
				setHasFixedSize(true)
			}
			.apply {
				addItemDecoration(
					GridSpacingItemDecoration(
						2,
						resources.getDimensionPixelSize(R.dimen.element_spacing),
						true,
						true
					)
				)
			}
			.also {
				scrollListener = LoadMoreScrollListener(it, this)
				scrollListener?.let { listener -> it.addOnScrollListener(listener) }
			}
		showLoading()
		// The first page is requested here; later pages come only from scrolling.
		downloadAggregatorItems(aggregatorId, 0, 10)
	}

	companion object {

		/**
		 * Stores the id under "id", the same key that onViewCreated reads.
		 */
		fun newInstance(id: String): CategoryAggregatorFragment {
			val fragment = CategoryAggregatorFragment()
			val bundle = Bundle().apply {
				putString("id", id)
			}
			fragment.arguments = bundle
			return fragment
		}
	}
}
