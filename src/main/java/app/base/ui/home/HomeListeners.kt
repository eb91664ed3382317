package app.base.ui.home

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welvorix.amazfitbipwatchface.R
import com.welvorix.amazfitwatchface.models.WatchFaceItem
import com.welvorix.amazfitwatchface.ui.home.HomeFragment

/** HomeFragment's paging: loads the next page and keeps the fragment's page. */
class HomeScrollListener(private val fragment: HomeFragment, layoutManager: GridLayoutManager) :
    LoadMoreListener(layoutManager) {
    // A listener made for a rebuilt view goes on after the pages the fragment already shows.
    init { currentPage = fragment.currentPage }

    override fun onLoadMore(page: Int, totalItemsCount: Int) {
        fragment.currentPage = page
        fragment.isRefreshing = false
        fragment.viewModel.loadItems(page, false)
    }
}

/** Pull to refresh reloads the list from its first page. */
class HomeRefreshListener(private val fragment: HomeFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() = fragment.refresh()
}

/** Opens the detail screen of the face that was tapped. */
class HomeItemClickListener(private val fragment: HomeFragment) {
    fun onItemClick(item: WatchFaceItem) {
        fragment.navController.navigate(R.id.action_home_to_detail, bundleOf("face" to item))
    }
}
