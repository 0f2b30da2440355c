/*
 * A bottom sheet that loads the available video filters from the activity's VodViewModel, builds
 * one selectable section per filter kind and gathers the user's picks into filterState. When the
 * data arrives, onViewCreated hands it to bindFilters, which shows or hides each section and fills
 * it. For category-based sections, it first resolves the ids to categories asynchronously. Every
 * section reports picks through itemSelectListener, keyed by a section id string that must match
 * the ids used when the section was set up. Apply passes filterState to onClickFilter, and Clear
 * resets the state and every section filled so far.
 */
package app.filter

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import resource.ResultCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.fninefitnesstraining.vod.R as VodR
import com.solnotor.lorlalia.sdk.android.apis.client.cms.model.Filters
import com.solnotor.lorlalia.vod.features.vod.filter.view.FilterGridView
import com.solnotor.lorlalia.vod.features.vod.filter.view.FilterListView
import app.vod.binding.FragmentVodsFilterBinding
import filter.FilterApplied
import filter.FilterItem
import java.util.Locale
import utils.ViewUtils
import autoclear.autoClearedValue
import app.events.model.Category
import app.events.model.Trainer
import app.vod.VodViewModel

class VodsFilterBottomSheet : BottomSheetDialogFragment() {
    /**
     * Called with filterState when Apply is tapped; if it is null, Apply only dismisses the sheet.
     */
    var onClickFilter: ((FilterApplied) -> Unit)? by autoClearedValue(this)

    /**
     * Only assignment goes through the setter. Selections made later mutate fields of the held
     * instance directly, so they do not pass through these copies.
     */
    var filterState = FilterApplied()
        set(value) {
            // Stores a copy whose nested objects are copied as well, so the sheet edits its own
            // instance rather than the one assigned; language is a String and is kept as is.
            field = value.copy(
                macroCategory = value.macroCategory?.copy(),
                duration = value.duration?.copy(),
                level = value.level?.copy(),
                category = value.category?.copy(),
                trainer = value.trainer?.copy(),
                language = value.language,
                music = value.music?.copy(),
                accessory = value.accessory?.copy()
            )
        }
    /**
     * Read by bindFilters when the filters load, so it must be set before then; null or empty
     * hides the trainer section.
     */
    var trainers: List<Trainer>? = null
    /**
     * When false, the program-type section is hidden in onViewCreated and bindFilters skips its
     * show/hide. Its list is still filled when the categories arrive, but it stays hidden.
     */
    var firstLoad: Boolean = true

    /**
     * Scoped to the activity, so other fragments of the same activity that ask for VodViewModel
     * share it; the first access needs the fragment attached.
     */
    private val viewModel: VodViewModel by lazy {
        ViewModelProvider(requireActivity()).get(VodViewModel::class.java)
    }

    private var binding: FragmentVodsFilterBinding? by autoClearedValue(this)
    /**
     * These references stay null until each section's data has been bound, so restoreSelections
     * only touches sections that have loaded.
     */
    private var durationGrid: FilterGridView? = null
    private var programTypeList: FilterListView? = null
    private var expertiseList: FilterListView? = null
    private var musicList: FilterListView? = null
    private var equipmentList: FilterListView? = null
    private var languageList: FilterListView? = null
    private var trainerList: FilterListView? = null

    private fun bindFilters(filters: Filters) {
        val context = requireContext()
        // Returns early when there is no view, since the observers below use viewLifecycleOwner,
        // which is only available while the view exists.
        view ?: return

        binding?.durationGrid?.let {
            if (filters.durations.isNullOrEmpty()) {
                ViewUtils.hide(it)
            } else {
                ViewUtils.show(it)
            }
        }

        // Resolves the duration ids to categories. The list is sorted numerically by name, and
        // each label is built with format_min around the name.
        viewModel.getCategoriesByIds(context, filters.durations.orEmpty()).observe(viewLifecycleOwner, object : ResultCallback<List<Category>>() {
            override fun onSuccess(data: List<Category>) {
                val categories = data.sortedWith(DurationComparator()).map {
                    FilterItem(it.id, getString(R.string.format_min, it.name), it)
                }

                binding?.durationGrid?.populate("Duration", categories)
                binding?.durationGrid?.onSelectedFilterItem = itemSelectListener
                binding?.durationGrid?.setSelectedId(filterState.duration?.id)
                durationGrid = binding?.durationGrid
            }
        })

        // Only the first load decides this section's visibility; afterwards it stays as
        // onViewCreated left it.
        if(firstLoad) {
            binding?.categoryPrograms?.let {
                if (filters.categories.isNullOrEmpty()) {
                    ViewUtils.hide(it)
                } else {
                    ViewUtils.show(it)
                }
            }
        }

        // Each category section resolves its ids on its own, so sections can be filled in any
        // order; each selection comes from filterState, so earlier picks are shown again.
        viewModel.getCategoriesByIds(context, filters.categories.orEmpty()).observe(viewLifecycleOwner, object : ResultCallback<List<Category>>() {
            override fun onSuccess(data: List<Category>) {
                val categories = data.sortedWith(ProgramTypeComparator()).map {
                    FilterItem(it.id, it.name, it)
                }

                binding?.categoryPrograms?.let {
                    setupFilterList(it, "ProgramType", R.string.common_category, VodR.drawable.ic_revo_filter_category, categories, filterState.category?.id)
                }
                programTypeList = binding?.categoryPrograms
            }
        })

        binding?.categoryLevel?.let {
            if (filters.levels.isNullOrEmpty()) {
                ViewUtils.hide(it)
            } else {
                ViewUtils.show(it)
            }
        }

        viewModel.getCategoriesByIds(context, filters.levels.orEmpty()).observe(viewLifecycleOwner, object : ResultCallback<List<Category>>() {
            override fun onSuccess(data: List<Category>) {
                val categories = data.sortedWith(ExpertiseComparator()).map {
                    FilterItem(it.id, it.name, it)
                }

                binding?.categoryLevel?.let {
                    setupFilterList(it, "Expertise", R.string.common_levels, VodR.drawable.ic_revo_filter_level, categories, filterState.level?.id)
                }
                expertiseList = binding?.categoryLevel
            }
        })

        binding?.categoryMusics?.let {
            if (filters.music.isNullOrEmpty()) {
                ViewUtils.hide(it)
            } else {
                ViewUtils.show(it)
            }
        }

        viewModel.getCategoriesByIds(context, filters.music.orEmpty()).observe(viewLifecycleOwner, object : ResultCallback<List<Category>>() {
            override fun onSuccess(data: List<Category>) {
                val categories = data.sortedWith(MusicComparator()).map {
                    FilterItem(it.id, it.name, it)
                }

                binding?.categoryMusics?.let {
                    setupFilterList(it, "Music", R.string.common_music, VodR.drawable.ic_revo_filter_music, categories, filterState.music?.id)
                }
                musicList = binding?.categoryMusics
            }
        })

        binding?.categoryAccessories?.let {
            if (filters.accessories.isNullOrEmpty()) {
                ViewUtils.hide(it)
            } else {
                ViewUtils.show(it)
            }
        }

        viewModel.getCategoriesByIds(context, filters.accessories.orEmpty()).observe(viewLifecycleOwner, object : ResultCallback<List<Category>>() {
            override fun onSuccess(data: List<Category>) {
                val categories = data.sortedWith(EquipmentComparator()).map {
                    FilterItem(it.id, it.name, it)
                }

                binding?.categoryAccessories?.let {
                    setupFilterList(it, "Equipment", R.string.common_accessories, VodR.drawable.ic_revo_filter_accessories, categories, filterState.accessory?.id)
                }
                equipmentList = binding?.categoryAccessories
            }
        })

        binding?.categoryLanguages?.let {
            if (filters.languages.isNullOrEmpty()) {
                ViewUtils.hide(it)
            } else {
                ViewUtils.show(it)
            }
        }

        // Languages need no lookup. Each tag is both item id and payload, so filterState.language
        // holds the tag, while the label is its display name in the default locale, uppercased.
        // The order follows the tags, not the labels.
        val languages = filters.languages.orEmpty().sortedWith(LanguageComparator()).map {
            FilterItem(it, Locale.forLanguageTag(it).displayLanguage.uppercase(), it)
        }

        binding?.categoryLanguages?.let {
            setupFilterList(it, "languages", R.string.profile_language, VodR.drawable.ic_revo_filter_language, languages, filterState.language)
        }
        languageList = binding?.categoryLanguages

        // A null trainers list skips the sorting and filling entirely. Trainers are keyed by
        // userId rather than id, matching what restoreSelections sets.
        trainers.let { trenersList ->
            binding?.categoryTrainers?.let {
                if (trenersList == null || trenersList.isEmpty()) {
                    ViewUtils.hide(it)
                } else {
                    ViewUtils.show(it)
                }
            }

            trenersList?.sortedWith(TrainerComparator())?.map {
                FilterItem(it.userId, it.name, it)
            }?.let {
                binding?.categoryTrainers?.let { v ->
                    setupFilterList(v, "trainers", R.string.classes_timetable_trainer, VodR.drawable.ic_revo_filter_trainer, it, filterState.trainer?.userId)
                }
                trainerList = binding?.categoryTrainers
            }
        }

    }

    /**
     * Receives the section id and the picked item. A null item, or a payload of the wrong type
     * (through as?), sets that field to null; unknown ids change nothing. Each call is tracked
     * with the section id.
     */
    private val itemSelectListener = { id: String, item: FilterItem? ->
        Analytics.instance.trackEvent("selectFilter", mapOf("name" to id))

        val data = item?.obj
        when (id) {
            "Equipment" -> filterState.accessory = data as? Category
            "ProgramType" -> filterState.category = data as? Category
            "languages" -> filterState.language = data as? String
            "trainers" -> filterState.trainer = data as? Trainer
            "Music" -> filterState.music = data as? Category
            "Expertise" -> filterState.level = data as? Category
            "Duration" -> filterState.duration = data as? Category
        }
    }

    /**
     * Fills the list with its items, title and icon, wires the shared listener and then marks the
     * current selection, so the listener set here is the one that updates filterState.
     */
    private fun setupFilterList(view: FilterListView, filterId: String, @StringRes titleId: Int, @DrawableRes iconId: Int, items: List<FilterItem>, selectedId: String?) {
        view.populate(filterId, titleId, iconId, items)
        view.onSelectedFilterItem = itemSelectListener
        view.setSelectedId(selectedId)
    }

    /**
     * Clears filterState and then pushes its resulting values back into every loaded section, so
     * the views and the state agree; sections still loading pick up the cleared state when they
     * fill.
     */
    private fun restoreSelections() {
        // clean
        filterState.clear()

        // restore
        durationGrid?.setSelectedId(filterState.duration?.id)
        expertiseList?.setSelectedId(filterState.level?.id)
        programTypeList?.setSelectedId(filterState.category?.id)
        languageList?.setSelectedId(filterState.language)
        trainerList?.setSelectedId(filterState.trainer?.userId)
        equipmentList?.setSelectedId(filterState.accessory?.id)
        musicList?.setSelectedId(filterState.music?.id)
    }

    /**
     * Sets the peek height to the content's measured height so the sheet opens showing all of it;
     * it runs from a posted task so the view has been measured.
     */
    private fun expandSheet(view: View) {
        val bottomSheetDialog = dialog as BottomSheetDialog
        bottomSheetDialog.behavior.setPeekHeight(view.getMeasuredHeight())
    }

    /**
     * Hands the sheet's own filterState instance to the callback before dismissing.
     */
    private fun onApplyClick(view: View) {
        onClickFilter?.invoke(
            filterState
        )
        dismiss()
    }

    /**
     * Closes without calling onClickFilter, so picks made in this session do not reach the caller.
     * The state-loss variant lets the close go through even after the state has been saved.
     */
    private fun onCloseClick(view: View) {
        dismissAllowingStateLoss()
    }

    private fun onClearClick(view: View) {
        Analytics.instance.trackSimpleEvent("clearFilter")
        restoreSelections()
    }

    /**
     * Orders trainers by name; compareValues puts null names first. The comparators below, except
     * DurationComparator, order the same way by name or tag.
     */
    class TrainerComparator : Comparator<Trainer> {
        override fun compare(o1: Trainer?, o2: Trainer?): Int {
            return compareValues(o1?.name, o2?.name)
        }
    }

    class EquipmentComparator : Comparator<Category> {
        override fun compare(o1: Category?, o2: Category?): Int {
            return compareValues(o1?.name, o2?.name)
        }
    }

    class LanguageComparator : Comparator<String> {
        override fun compare(o1: String?, o2: String?): Int {
            return compareValues(o1, o2)
        }
    }

    // Orders by the numeric value of the name; names that are not numbers count as 0
    class DurationComparator : Comparator<Category> {
        override fun compare(o1: Category?, o2: Category?): Int {
            // For example, the names "10", "5" and "abc" sort as "abc" (0), "5", "10", whereas
            // string order would put "10" before "5".
            val v1 = o1?.name?.toIntOrNull() ?: 0
            val v2 = o2?.name?.toIntOrNull() ?: 0
            return compareValues(v1, v2)
        }
    }

    class ProgramTypeComparator : Comparator<Category> {
        override fun compare(o1: Category?, o2: Category?): Int {
            return compareValues(o1?.name, o2?.name)
        }
    }

    class ExpertiseComparator : Comparator<Category> {
        override fun compare(o1: Category?, o2: Category?): Int {
            return compareValues(o1?.name, o2?.name)
        }
    }

    class MusicComparator : Comparator<Category> {
        override fun compare(o1: Category?, o2: Category?): Int {
            return compareValues(o1?.name, o2?.name)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container; the fragment attaches the returned root.
        binding = FragmentVodsFilterBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onStart() {
        super.onStart()

        dialog?.let {
            // Makes the sheet's container fill the parent's height, so expandSheet has room for a
            // full-height peek.
            it.findViewById<View>(R.id.design_bottom_sheet).layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        // Posted so that expandSheet runs after layout, when the measured height is known.
        view?.let { view ->
            view.post(Runnable { expandSheet(view) })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On later loads the program-type section starts hidden, and bindFilters will not show it
        // again.
        if(!firstLoad){
            binding?.categoryPrograms?.let {
                ViewUtils.hide(it)
            }
        }
        val context = requireContext()

        // While the filters load, only the spinner is visible; a load error closes the sheet.
        viewModel.getFilters(context).observe(viewLifecycleOwner, object : ResultCallback<Filters>() {
            override fun onLoading() {
                binding?.loading?.let { ViewUtils.show(it) }
                binding?.content?.let { ViewUtils.hide(it) }
            }

            override fun onError(data: Filters?, message: String) {
                dismiss()
            }

            override fun onSuccess(data: Filters) {
                // Binds the sections before revealing the content, but the category sections keep
                // filling in as their lookups finish.
                bindFilters(data)
                binding?.loading?.let { ViewUtils.hide(it) }
                binding?.content?.let { ViewUtils.show(it) }
            }
        })

        // Only Apply calls onClickFilter; Close and the caption next to it both close the sheet
        // without applying.
        binding?.filterButton?.setOnClickListener(this::onApplyClick)
        binding?.close?.setOnClickListener(this::onCloseClick)
        // The word beside the icon closes the sheet as the icon does.
        binding?.root?.findViewById<View>(R.id.close_caption)?.setOnClickListener(this::onCloseClick)
        // Clear resets the picks but leaves the sheet open.
        binding?.clear?.setOnClickListener(this::onClearClick)
    }
}
