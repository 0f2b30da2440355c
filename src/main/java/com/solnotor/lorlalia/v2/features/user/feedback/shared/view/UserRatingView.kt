/*
 * Shows a question above a row of equal-width rating buttons, one per UserRating in enum order. A
 * tap goes through select, which stores the rating, repaints the highlight and then tells the
 * listener, in that order.
 */
package com.solnotor.lorlalia.v2.features.user.feedback.shared.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.solnotor.lorlalia.v2.data.user.local.model.UserRating

/**
 * One question of the rating screen (its text is the layout's android:text) with a button per rating; tapping a
 * button picks it, tapping the picked one again clears the choice.
 */
class UserRatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Gets null when a tap clears the choice.
     */
    interface UserRatingSelectedListener {
        fun onUserRatingSelected(view: UserRatingView, rating: UserRating?)
    }

    val questionView = TextView(context)
    val ratingButtons: List<TextView>
    var rating: UserRating? = null
        private set
    private var listener: UserRatingSelectedListener? = null

    init {
        orientation = VERTICAL
        // Only a resource reference in android:text is read; a literal string yields 0 and the
        // question stays blank.
        val question = attrs?.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0) ?: 0
        if (question != 0) questionView.setText(question)
        addView(questionView)
        val row = LinearLayout(context).apply { orientation = HORIZONTAL }
        // Built in values() order, so ratingButtons[i] belongs to UserRating.values()[i], the
        // pairing that showSelection relies on.
        ratingButtons = UserRating.values().map { value ->
            TextView(context).apply {
                text = value.value.toString()
                gravity = Gravity.CENTER
                setPadding(24, 24, 24, 24)
                // Tapping the rating already held passes null, so a second tap clears the choice.
                setOnClickListener { select(if (rating == value) null else value) }
                // Zero width with weight 1 makes every button share the row equally.
                row.addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            }
        }
        addView(row)
        showSelection()
    }

    fun setUserRatingSelectedListener(listener: UserRatingSelectedListener?) {
        this.listener = listener
    }

    /**
     * The rating is stored before the listener is called, so the listener already sees the new
     * value.
     */
    private fun select(value: UserRating?) {
        rating = value
        showSelection()
        listener?.onUserRatingSelected(this, value)
    }

    /**
     * Highlights only the button whose rating equals the held one; with null, every button is
     * transparent.
     */
    private fun showSelection() {
        UserRating.values().forEachIndexed { i, value ->
            ratingButtons[i].setBackgroundColor(if (value == rating) Color.parseColor("#FF90CAF9") else Color.TRANSPARENT)
        }
    }
}
