/*
 * Renders an event card from an inflated layout, showing the trainer name and picture, category
 * texts and level, and a date line. Both bind methods reduce their model to start and end dates,
 * category ids, the shared category list and the trainer, then hand these to render. render resets
 * and refills the children it touches on each call, so the same view can be rebound. The date line
 * has three cases: live with a running elapsed timer, a start shown as text, or hidden when there
 * is no start.
 */
package com.solnotor.lorlalia.vod.features.shared

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.events.model.Category
import app.events.model.Event
import app.events.model.LiveSession
import app.events.model.Trainer
import com.solnotor.lorlalia.fninefitnesstraining.R
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation as RoundSquareCornersTransformation
import com.solnotor.lorlalia.ui.ElapsedTimerView
import com.solnotor.sdk.theme.SolnotorTheme
import com.solnotor.sdk.theme.widget.SolnotorFrameLayout
import java.util.Calendar
import java.util.Date
import utils.inflate
import image.load
import utils.format
import utils.gone
import utils.hide
import utils.isToday
import utils.isTomorrow
import utils.show

class EventView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SolnotorFrameLayout(context, attrs, defStyleAttr) {

    /**
     * The theme's corner radius, truncated to an Int for the rounded-corner image transformation.
     */
    private val imageRadius = SolnotorTheme.from(context).cornerRadius().toInt()

    init {
        // The layout must be added before the findViewById property initializers below. Kotlin
        // runs initializers and init blocks in declaration order, so moving this block after them
        // would leave the lookups finding no views.
        this.addView(this.inflate(com.solnotor.lorlalia.fninefitnesstraining.vod.R.layout.view_vod_event))
    }

    private val revolutionBadge: View = findViewById(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.revolution_event)
    private val trainerText: TextView = findViewById(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.event_trainer)
    private val musicText: TextView = findViewById(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.event_music)
    private val typeText: TextView = findViewById(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.event_type)
    private val durationText: TextView = findViewById(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.event_duration)
    private val eventImage: ImageView = findViewById(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.event_image)
    private val dateTimer: ElapsedTimerView = findViewById(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.event_date)
    private val dateLayout: View = findViewById(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.event_date_layout)
    private val endedView: View = findViewById(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.revolution_event_ended)
    private val levelView: LevelView = findViewById(com.solnotor.lorlalia.fninefitnesstraining.vod.R.id.event_level)

    private fun render(
        dateStart: Date?,
        dateEnd: Date?,
        eventCategoryIds: List<String>,
        categories: List<Category>,
        trainer: Trainer?
    ) {
        // A missing trainer empties the name rather than leaving the previous one.
        this.trainerText.text = trainer?.name ?: ""
        levelView.hide()
        val trainerImage = trainer?.imageUrl
        if (!trainerImage.isNullOrBlank()) {
            // Without a trainer image nothing is loaded and the previous picture is cleared.
            eventImage.load(trainerImage, listOf(RoundSquareCornersTransformation(imageRadius, 0)))
        } else {
            eventImage.setImageDrawable(null)
        }

        // Only categories listed on the event are applied. A later category of the same type
        // overwrites an earlier one. Types absent here leave their text empty, and the level
        // view stays hidden unless an Expertise category is present.
        this.musicText.text = ""
        this.typeText.text = ""
        this.durationText.text = ""
        categories
            .filter { eventCategoryIds.contains(it.id) }
            .forEach { eventCategory ->

                when (eventCategory.type) {
                    "Music" -> {
                        this.musicText.text = eventCategory.name
                    }
                    "ProgramType" -> {
                        this.typeText.text = eventCategory.name
                    }
                    "Duration" -> {
                        // Duration names go through format_minutes, while Music and ProgramType
                        // names are shown as they are.
                        this.durationText.text =
                            durationText.context.getString(R.string.format_minutes, eventCategory.name)
                    }
                    "Expertise" -> {
                        levelView.show()
                        levelView.setLevel(eventCategory)
                    }
                }

            }

        // A single time snapshot is used for both the live check and the start-date check, so the
        // two conditions agree.
        val now = Calendar.getInstance().time

        // setting visibility of date
        if (dateStart != null && dateStart.before(now) && dateEnd != null && dateEnd.after(now)) {
            // live session
            dateLayout.show()
            // Live case: the start is strictly before now and the end strictly after. The timer is
            // given the time already elapsed, for example 600000 ms for a session that started 10
            // minutes ago.
            dateTimer.prefix = dateTimer.context.getString(R.string.common_live)
            dateTimer.postfix = dateTimer.context.getString(R.string.common_elapsed)
            dateTimer.setTimer(now.time - dateStart.time)
            dateTimer.start()
        } else if (dateStart != null) {
            dateLayout.show()
            // Any start that is not live, including one already past, is printed as text. Today
            // and tomorrow get their label plus HH:mm; other days get the full date and time.
            dateTimer.text = if (dateStart.isToday()) {
                "${dateTimer.context.getString(R.string.common_today)} ${dateStart.format("HH:mm")}"
            } else if (dateStart.isTomorrow()) {
                "${dateTimer.context.getString(R.string.common_tomorrow)} ${dateStart.format("HH:mm")}"
            } else {
                dateStart.format("dd/MM/yyyy HH:mm")
            }
        } else {
            // Without a start date the whole date row is removed from the layout.
            dateLayout.gone()
        }

        // The ended check reads the clock again, separately from now. An end exactly equal to the
        // current instant does not count as ended.
        val ended = dateEnd != null && dateEnd.before(Calendar.getInstance().time)
        if (ended) endedView.show() else endedView.gone()
    }

    fun bindEvent(event: Event, trainer: Trainer?, categories: List<Category>) {
        // An Event prefers startTimestamp and falls back to plannedStart, while the end always
        // comes from plannedEnd.
        render(
            event.startTimestamp ?: event.plannedStart, event.plannedEnd,
            event.categoriesId,
            categories, trainer
        )
    }

    fun bindItem(event: LiveSession, trainer: Trainer?, categories: List<Category>) {
        // A LiveSession uses only its planned start and end.
        render(event.plannedStart, event.plannedEnd, event.categoriesId, categories, trainer)
    }
}
