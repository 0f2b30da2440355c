package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.solnotor.lorlalia.v2.features.home.HomeActivity
import com.solnotor.lorlalia.v2.features.home.mymovement.data.MyMovementInterface
import resource.Resource

/**
 * One tile of the "my movement" tab: a card with a title and the lines [render] makes of the data [load] brings.
 * A tile that is not shown stays out of sight until [load] brings its data.
 */
abstract class MyMovementTile<T> : Fragment() {
    private var shown = true

    fun setShown(shown: Boolean) {
        this.shown = shown
    }

    fun isShown(): Boolean = shown

    abstract val tileId: String

    abstract fun title(): String

    /** The tile's data from the tab's [movement]; null for a tile with nothing to load. */
    abstract fun load(movement: MyMovementInterface): LiveData<Resource<T>>?

    /** The lines the tile shows for [data]. */
    abstract fun render(data: T): List<String>

    protected val movement: MyMovementInterface get() = (requireActivity() as HomeActivity).myMovement

    protected lateinit var lines: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        lines = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(24, 24, 24, 24)
            tag = tileId
            addView(TextView(context).apply { text = title(); textSize = 18f })
            addView(lines)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A hidden tile stays out of sight until its data comes.
        view.visibility = if (shown) View.VISIBLE else View.GONE
        reload()
    }

    private var data: LiveData<Resource<T>>? = null

    /** Loads the tile's data (again after a change home follows) and shows it. */
    fun reload() {
        val view = view ?: return
        data?.removeObservers(viewLifecycleOwner)
        data = load(movement)
        data?.observe(viewLifecycleOwner) { resource ->
            if (resource.status == Resource.Status.SUCCESS) resource.data?.let {
                setShown(true)
                view.visibility = View.VISIBLE
                show(it)
            }
        }
    }

    protected fun show(data: T) {
        lines.removeAllViews()
        render(data).forEach { line -> lines.addView(TextView(lines.context).apply { text = line }) }
    }
}
