/*
 * Displays a category as a tab from an inflated layout that holds a title, an image and an
 * indicator. The category setter fills the title and image. setCategorySelected shows or hides the
 * indicator and switches both title and image between full and half opacity.
 */
package com.solnotor.lorlalia.vod.features.shared

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.events.model.Category
import com.solnotor.lorlalia.fninefitnesstraining.vod.R
import ui.extensions.load
import ui.extensions.hide
import ui.extensions.show

class CategoryTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var category: Category? = null
        set(value) {
            field = value
            // Setting null stores it but keeps whatever text and image were shown before. Only a
            // non-null category updates the views.
            value?.let { _category ->
                title.text = _category.name
                // Takes the first resolution of the first image. Any missing step yields null, and
                // then nothing is loaded, so the previous picture stays in place.
                val imageUrl = _category.getImage().firstOrNull()?.resolutions?.firstOrNull()?.fullUrl
                if(!imageUrl.isNullOrBlank()) {
                    image.load(imageUrl)
                }
            }
        }

    private val title: TextView
    private val image: ImageView
    private val indicator: View

    init {
        addView(LayoutInflater.from(context)
            .inflate(R.layout.view_vod_category, this, false))
        title = findViewById(R.id.category_title)
        image = findViewById(R.id.category_image)
        indicator = findViewById(R.id.category_indicator)
        // Every new tab starts unselected, with the indicator hidden and title and image at half
        // opacity.
        setCategorySelected(false)
    }

    fun setCategorySelected(select: Boolean) {
        if(select) {
            indicator.show()
            image.alpha = 1f
            title.alpha = 1f
        } else {
            indicator.hide()
            image.alpha = .5f
            title.alpha = .5f
        }
    }

}
