/*
 * Builds its views in code: a scroll view holding a heading, a container for section pages and one
 * for tiles. Both containers are filled with child fragments, each placed in a FrameLayout with a
 * generated id, using one transaction per update. The plug-in is taken from the hosting
 * HomeActivity, so the fragment works only inside it. HomeActivity calls loadSections and
 * loadTiles when changes arrive.
 */
package com.solnotor.lorlalia.v2.features.home.mymovement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import base.MyMovementTile
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.home.mymovement.data.MyMovementInterface
import resource.Resource

/** The "my movement" tab: the upcoming sections (classes, services, tasks), then the tiles, as the plug-in gives them. */
class MyMovementFragment : Fragment() {
    private lateinit var sections: LinearLayout
    private lateinit var tiles: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        sections = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; id = R.id.mymovement_sections }
        tiles = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; id = R.id.mymovement_tiles }
        return ScrollView(context).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(TextView(context).apply { setText(R.string.mymovement_upcoming); textSize = 20f })
                addView(sections)
                addView(tiles)
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val movement = (requireActivity() as HomeActivity).myMovement
        // The first load does not force a fetch; HomeActivity asks for a forced fetch when changes
        // arrive.
        loadSections(false)
        // Only SUCCESS rebuilds the tiles; each success clears the tile views and gives every tile
        // a new box.
        movement.getMyMovementTiles().observe(viewLifecycleOwner) { resource ->
            if (resource.status != Resource.Status.SUCCESS) return@observe
            val transaction = childFragmentManager.beginTransaction()
            tiles.removeAllViews()
            resource.data.orEmpty().forEach { tile ->
                val box = FrameLayout(requireContext()).apply { id = View.generateViewId() }
                tiles.addView(box)
                transaction.replace(box.id, tile)
            }
            // commitAllowingStateLoss lets an update that arrives after state is saved still
            // commit, but that change is then missing from the saved state.
            transaction.commitAllowingStateLoss()
        }
        // The observer is attached before this call, so the result of this load is caught.
        movement.loadMyMovementTiles(requireContext())
    }

    /** Loads each tile's data again. */
    fun loadTiles() = childFragmentManager.fragments.filterIsInstance<MyMovementTile<*>>().forEach { it.reload() }

    /**
     * Held so that a reload can detach the previous request's observer; otherwise an older
     * LiveData could still rebuild the sections.
     */
    private var sectionsData: LiveData<Resource<List<MyMovementInterface.Section>>>? = null

    /** Loads the upcoming sections (again, from the service when [forceFetch]) and shows each with its list. */
    fun loadSections(forceFetch: Boolean) {
        // HomeActivity may call this before the view exists, and viewLifecycleOwner would throw
        // then, hence the early return.
        if (view == null) return
        val movement = (requireActivity() as HomeActivity).myMovement
        sectionsData?.removeObservers(viewLifecycleOwner)
        sectionsData = movement.getUpcomingSections(requireContext(), forceFetch)
        sectionsData!!.observe(viewLifecycleOwner) { resource ->
            if (resource.status != Resource.Status.SUCCESS) return@observe
            val transaction = childFragmentManager.beginTransaction()
            // Every child is looked up, titles included, but only the boxes hold a fragment; those
            // fragments are removed before their boxes go.
            for (i in 0 until sections.childCount) {
                childFragmentManager.findFragmentById(sections.getChildAt(i).id)?.let { transaction.remove(it) }
            }
            sections.removeAllViews()
            resource.data.orEmpty().forEach { section ->
                sections.addView(TextView(requireContext()).apply { text = section.title; textSize = 18f; tag = "section:${section.id}" })
                val box = FrameLayout(requireContext()).apply { id = View.generateViewId() }
                sections.addView(box)
                // Each section's box follows its title, and its fragment is also tagged with the
                // section id.
                transaction.replace(box.id, movement.getUpcomingSectionFragment(section), section.id)
            }
            transaction.commitAllowingStateLoss()
        }
    }
}
