/*
 * Shows measurement categories in a horizontal, snapping list and the biometrics that match the
 * chosen category in a two-column grid. The data comes from a MeasuresViewModel shared at activity
 * scope. onViewCreated sets up both adapters and sends taps to the view model. It then redraws
 * from the view model's LiveData: categories, the filtered biometrics, the selected category,
 * one-shot detail events and a loading flag. The detail and add-measure screens are both started
 * for a result, and an OK result makes the view model reload, as does pull-to-refresh.
 */
package measures.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.Analytics
import app.ui.binding.MyMeasuresBinding
import com.solnotor.lorlalia.fninefitnesstraining.myprogress.R
import com.solnotor.lorlalia.myprogress.features.measures.biometric.BiometricActivity
import com.solnotor.lorlalia.myprogress.features.measures.measurements.MeasurementsActivity
import model.Biometric
import model.MeasureCategory
import ui.decoration.SpacingItemDecoration
import autoclear.autoCleared
import ui.diff.applyDiff
import ui.extensions.tintAllItems
import ui.snap.SnapHelpers
import theme.ThemeColors

class MeasuresFragment : Fragment() {

    companion object {
        /**
         * Both started screens use this one code, so onActivityResult cannot tell which screen
         * returned, and an OK result from either triggers a reload.
         */
        private const val CATEGORY_REQUEST_CODE = 69

        fun newInstance(): MeasuresFragment {
            return MeasuresFragment()
        }
    }

    // layout
    private var binding: MyMeasuresBinding? by autoCleared()

    /**
     * Obtained from the activity's provider, so this fragment and any other fragment of the same
     * activity get the same instance, and its state outlives this fragment's view.
     */
    private val viewModel: MeasuresViewModel by lazy {
        ViewModelProvider(requireActivity()).get(MeasuresViewModel::class.java)
    }

    /**
     * Results that are not OK, such as a cancel, are ignored for this code; any other request code
     * is passed to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CATEGORY_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                viewModel.reload()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removing existing items first means the inflated menu replaces any items already present
        // instead of being appended after them.
        menu.clear()
        val context = requireContext()
        inflater.inflate(R.menu.menu_fragment_biometrics, menu)
        menu.tintAllItems(ThemeColors.getTintColor(context))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = MyMeasuresBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Returning true marks the item as handled; the home button closes the hosting activity
     * instead of popping the fragment.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.actionAdd -> {
            openAddMeasure()
            true
        }
        android.R.id.home -> {
            activity?.finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.refreshLayout?.setOnRefreshListener {
            viewModel.reload()
        }

        // The tapped category may be null, which the view model treats as the favourites filter;
        // it is logged with an empty name.
        val categoriesAdapter = CategoryAdapter(mutableListOf()) {
            Analytics.getInstance().logEventWithParams(
                "tappedOnMeasureCategory",
                mapOf("category" to (it?.name ?: ""))
            )
            viewModel.selectCategory(it)
        }
        binding?.categoriesList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding?.categoriesList?.adapter = categoriesAdapter
        val snapHelper = SnapHelpers.create(Gravity.START)
        snapHelper.attachToRecyclerView(binding?.categoriesList)

        viewModel.getCategories().observe(viewLifecycleOwner) { categories ->
            categoriesAdapter.setItems(categories.toMutableList<MeasureCategory?>())
            // Rebinds every category card, because the replaced list gives the adapter no per-item
            // changes to report.
            categoriesAdapter.notifyDataSetChanged()
        }

        val dimens = resources.getDimensionPixelSize(com.solnotor.lorlalia.fninefitnesstraining.R.dimen.element_spacing)
        binding?.categoriesList?.addItemDecoration(SpacingItemDecoration(dimens))

        val biometricsAdapter = BiometricsAdapter(
            mutableListOf(),
            bookmarkFavorite = {
                viewModel.isFavourite(it)
            },
            bookmarkClicked = {
                Analytics.getInstance().logEvent("tappedOnFavouritesCard")
                viewModel.toggleFavourite(it)
            },
            biometricClicked = {
                Analytics.getInstance().logEventWithParams(
                    "tappedOnViewDetail",
                    mapOf("type" to it.type)
                )
                viewModel.viewDetail(it)
            }
        )

        binding?.measuresList?.layoutManager = GridLayoutManager(context, 2)
        binding?.measuresList?.adapter = biometricsAdapter

        viewModel.getBiometrics().observe(viewLifecycleOwner) { items ->
            val empty = items.isEmpty()
            binding?.emptyLayout?.visibility = if (empty) View.VISIBLE else View.GONE
            binding?.measuresList?.visibility = if (empty) View.GONE else View.VISIBLE

            // Builds the diff from the incoming list and the items the adapter still holds, before
            // setItems inside the applyDiff block replaces them.
            val diffCallback = Biometric.DiffCallback(items, biometricsAdapter.items)

            applyDiff(biometricsAdapter, diffCallback) {
                biometricsAdapter.setItems(items.toMutableList())
            }
            // A card's favourite state is not part of its contents, so every card is bound again to show it.
            biometricsAdapter.notifyItemRangeChanged(0, items.size)
            // Runs on every emission, so a favourite toggle that makes the list emit again also
            // sends the grid back to the top.
            binding?.measuresList?.scrollToPosition(0)
        }

        viewModel.getSelectedCategory().observe(viewLifecycleOwner) {
            categoriesAdapter.setSelectedCategory(it)
        }

        viewModel.getDetail().observe(viewLifecycleOwner) {
            // Returns early when contentIfNotHandled is null, so no detail screen is started for
            // that event.
            val biometric = it.contentIfNotHandled ?: return@observe
            startActivityForResult(BiometricActivity.createIntent(requireContext(), biometric), CATEGORY_REQUEST_CODE)
        }

        // The observed value is the loading flag. While loading, the category row is hidden only
        // if the adapter holds exactly one item: one item hides it, three items leave it visible.
        viewModel.getFavourites().observe(viewLifecycleOwner) { loading ->
            binding?.refreshLayout?.isRefreshing = loading
            val hide = loading && categoriesAdapter.itemCount == 1
            binding?.categoriesList?.visibility = if (hide) View.GONE else View.VISIBLE
        }
    }

    private fun openAddMeasure() {
        Analytics.getInstance().logEvent("tappedOnAddMeasure")
        // Uses the same request code as the detail screen, so saving a new measure and returning
        // OK also reloads the list.
        startActivityForResult(Intent(context, MeasurementsActivity::class.java), CATEGORY_REQUEST_CODE)
    }
}
