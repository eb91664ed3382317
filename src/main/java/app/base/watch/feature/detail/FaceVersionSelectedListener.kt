/*
 * Turns the chooser's index into that face's download URL and starts the fragment's download. The
 * file's name and extension come from the URL's last path segment.
 */
package app.base.watch.feature.detail

import com.welvorix.amazfitwatchface.models.WatchFaceItem
import com.welvorix.amazfitwatchface.ui.detail.FaceDetailFragment
import java.io.File

/** Downloads the file of [WatchFaceItem.downloadUrls] that was picked. */
class FaceVersionSelectedListener(private val fragment: FaceDetailFragment) {
    fun onVersionSelected(item: WatchFaceItem, index: Int) {
        val url = item.downloadUrls[index]
        fragment.startDownload(item, url, File(url).name, File(url).extension, item.thumb_normal)
    }
}
