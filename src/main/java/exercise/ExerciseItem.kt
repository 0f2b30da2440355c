/*
 * Binds an exercise's name and duration to a row. On a tap, it attaches the shared ExoPlayer to
 * the row's PlayerView and plays the exercise's video there. A companion-level weak reference
 * tracks the one preview that is showing, so tapping another row first detaches and hides the
 * previous preview. createItems gives each item an identifier built from its position and the
 * exercise id.
 */
package exercise

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlayer
import java.lang.ref.WeakReference
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.PlayerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.solnotor.lorlalia.fninefitnesstraining.R
import com.solnotor.lorlalia.sdk.android.training.model.Exercise

/** A row of a workout: the exercise's name and length; a tap plays its preview clip in the row. */
class ExerciseItem(val exercise: Exercise, private val player: ExoPlayer) : AbstractItem<ExerciseItem, ExerciseItem.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.exercise_name)
        val duration: TextView = view.findViewById(R.id.exercise_duration)
        val preview: PlayerView = view.findViewById(R.id.exercise_preview)
    }

    /**
     * The layout's name view id serves as the view-type key, and every exercise row shares it.
     */
    override fun getType(): Int = R.id.exercise_name

    override fun getLayoutRes(): Int = R.layout.item_exercise

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: MutableList<Any>) {
        super.bindView(holder, payloads)
        holder.name.text = exercise.name
        holder.duration.text = holder.itemView.context.getString(R.string.format_seconds, exercise.duration.toString())
        // Each bind starts with the preview hidden, because a recycled holder may have been
        // showing one.
        holder.preview.visibility = View.GONE
        holder.itemView.setOnClickListener {
            // Rows whose exercise has no video URL ignore taps.
            val url = exercise.videoUrl ?: return@setOnClickListener
            val previous = activePreview?.get()
            // Tapping the same view again skips the detach; the player is just given the new media
            // item and restarts.
            if (previous != null && previous !== holder.preview) {
                previous.player = null
                previous.visibility = View.GONE
            }
            activePreview = WeakReference(holder.preview)
            holder.preview.visibility = View.VISIBLE
            holder.preview.player = player
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            player.play()
        }
    }

    companion object {
        /**
         * Held weakly, so a PlayerView from a list that is gone is not kept alive by this
         * reference.
         */
        private var activePreview: WeakReference<PlayerView>? = null

        fun createItems(exercises: List<Exercise>, player: ExoPlayer): List<ExerciseItem> =
            exercises.mapIndexed { i, e -> ExerciseItem(e, player).withIdentifier("$i:${e.id}".hashCode().toLong()) }
    }
}
