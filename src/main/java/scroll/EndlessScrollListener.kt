package scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled near its end: [onLoadMore] gets the page number (1 for the
 * first page asked after the initial load). [reset] starts counting again after the list was emptied, and asks
 * for its first page (page 0).
 */
abstract class EndlessScrollListener(private val visibleThreshold: Int = 3) : RecyclerView.OnScrollListener() {
    private var currentPage = 0
    private var previousTotal = 0
    private var loading = false

    abstract fun onLoadMore(currentPage: Int)

    fun reset() {
        currentPage = 0
        previousTotal = 0
        loading = true
        onLoadMore(currentPage)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val total = layoutManager.itemCount
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (loading && total > previousTotal) {
            loading = false
            previousTotal = total
        }
        if (!loading && total > 0 && lastVisible + visibleThreshold >= total) {
            loading = true
            previousTotal = total
            currentPage++
            onLoadMore(currentPage)
        }
    }
}
