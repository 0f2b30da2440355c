/*
 * Builds a generic tile whose id, title, message and icon all come from its arguments Bundle,
 * filled by Tiles.create.
 */
package tiles

import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import base.MyMovementTile
import com.solnotor.lorlalia.v2.features.home.mymovement.data.MyMovementInterface
import resource.Resource

/** A tile that only shows a title and a message, with an icon; a tap hands its id to the tab's plug-in. */
class InfoTile : MyMovementTile<Unit>() {
    /**
     * Read from the arguments on each access, with a missing id giving an empty string;
     * requireArguments throws if the tile was made without them.
     */
    override val tileId: String get() = requireArguments().getString("id").orEmpty()
    override fun title(): String = requireArguments().getString("title").orEmpty()
    override fun load(movement: MyMovementInterface): LiveData<Resource<Unit>>? = null
    override fun render(data: Unit): List<String> = emptyList()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Called directly with Unit, since load returns null.
        show(Unit)
        lines.addView(android.widget.TextView(view.context).apply { text = requireArguments().getString("message") })
        // A missing icon key reads as 0.
        lines.addView(android.widget.ImageView(view.context).apply { setImageResource(requireArguments().getInt("icon")) })
        view.setOnClickListener { movement.onInfoFragmentClicked(requireActivity(), tileId) }
    }
}

object Tiles {
    /**
     * apply sets the arguments before the fragment is attached, which requireArguments relies on.
     */
    fun create(id: String, title: String, message: String, icon: Int): MyMovementTile<*> = InfoTile().apply {
        arguments = Bundle().apply {
            putString("id", id); putString("title", title); putString("message", message); putInt("icon", icon)
        }
    }
}
