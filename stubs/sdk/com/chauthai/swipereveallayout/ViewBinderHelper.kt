// Stand-in for SwipeRevealLayout's ViewBinderHelper (com.chauthai.swipereveallayout): keeps each row's open or
// closed state by id while its layout is recycled.
package com.chauthai.swipereveallayout

class ViewBinderHelper {
    private val openIds = HashSet<String>()

    fun bind(layout: SwipeRevealLayout, id: String) {
        layout.onStateChanged = null
        if (id in openIds) layout.open(false) else layout.close(false)
        layout.onStateChanged = { open -> if (open) openIds += id else openIds -= id }
    }
}
