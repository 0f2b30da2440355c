/*
 * ViewPager extensions that move one page forward or back and report whether they moved. Neither
 * goes past the first or last page, and a missing adapter counts as zero pages.
 */
package app.viewpager

import androidx.viewpager.widget.ViewPager

fun ViewPager.moveToNextPage(smoothScroll: Boolean): Boolean {
    return if (currentItem < (adapter?.count ?: 0) - 1) {
        setCurrentItem(currentItem + 1, smoothScroll)
        return true
    } else {
        false
    }
}

fun ViewPager.moveToPreviousPage(smoothScroll: Boolean = true): Boolean {
    return if (currentItem > 0) {
        setCurrentItem(currentItem - 1, smoothScroll)
        true
    } else {
        false
    }
}
