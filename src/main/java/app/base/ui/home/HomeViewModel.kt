/*
 * Fetches one page of faces from the server as a JSON array and publishes it through one-shot
 * LiveEvents, starting with the first page as soon as the view model is built. Each call sets
 * loading for the first page or loadingMore for later ones to true, and sets it back to false
 * after the request succeeds or fails.
 */
package app.base.ui.home

import app.base.ScopedAppComponent
import app.base.dialog.LiveEvent
import com.welvorix.amazfitwatchface.models.WatchFaceItem
import com.welvorix.amazfitwatchface.ui.home.HomeFragment
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.launch
import org.json.JSONArray

/**
 * Loads the faces of the face server at [serverUrl] page by page; the first page on creation.
 */
class HomeViewModel(private val serverUrl: String) : ScopedAppComponent() {
    private val client = HttpClient(Android)
    @JvmField val items = LiveEvent<List<WatchFaceItem>>()
    @JvmField val loading = LiveEvent<Boolean>()
    @JvmField val loadingMore = LiveEvent<Boolean>()
    @JvmField val error = LiveEvent<String>()

    init {
        loadItems(HomeFragment.PAGE_START, false)
    }

    @Suppress("UNUSED_PARAMETER")
    fun loadItems(page: Int, refresh: Boolean) {
        val progress = if (page == HomeFragment.PAGE_START) loading else loadingMore
        progress.value = true
        launch {
            try {
                // expectSuccess makes a non-2xx reply throw into the catch, so it reaches error
                // instead of being parsed. serverUrl is joined straight to faces?page=, so it must
                // end with a slash.
                val body = client.get("${serverUrl}faces?page=$page") { expectSuccess = true }.bodyAsText()
                val array = JSONArray(body)
                items.value = List(array.length()) { WatchFaceItem(array.getJSONObject(it)) }
            } catch (e: Exception) {
                error.value = e.message ?: e.toString()
            }
            progress.value = false
        }
    }
}
