package app.base.ui.home

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the grid scrolls near its end. A page that adds no items leaves
 * loading set, which ends the paging until the counters are reset.
 */
abstract class LoadMoreListener(private val layoutManager: GridLayoutManager) : RecyclerView.OnScrollListener() {
    @JvmField var currentPage = 0
    @JvmField var previousTotalItemCount = 0
    @JvmField var loading = true
    private val visibleThreshold = 2 * layoutManager.spanCount

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        if (!loading && layoutManager.findLastVisibleItemPosition() + visibleThreshold > totalItemCount) {
            currentPage++
            loading = true
            onLoadMore(currentPage, totalItemCount)
        }
    }
}
