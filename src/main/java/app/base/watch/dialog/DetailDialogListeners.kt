package app.base.watch.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.view.View
import app.base.watch.feature.detail.FaceVersionSelectedListener
import com.welvorix.amazfitbipwatchface.R
import com.welvorix.amazfitwatchface.models.WatchFaceItem
import com.welvorix.amazfitwatchface.ui.MainActivity
import es.dmoral.toasty.Toasty
import helper.pref.Prefs

/** Closes the install guide and opens the companion app, or its store page when it is missing. */
open class GuideOpenAppClickListener(
    private val dialog: Dialog,
    private val context: Context,
    private val packageName: String = Prefs.getString("BIP_ZEPP_PACKAGE_NAME", "com.xiaomi.hm.health")
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        context.startActivity(
            context.packageManager.getLaunchIntentForPackage(packageName)
                ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        )
    }
}

class HuaweiGuideOpenAppClickListener(dialog: Dialog, context: Context) :
    GuideOpenAppClickListener(dialog, context, "com.huawei.health")

class HaylouGuideOpenAppClickListener(dialog: Dialog, context: Context) :
    GuideOpenAppClickListener(dialog, context, "com.liesheng.haylou")

/**
 * Removes the face that downloads put on the watch's companion app, so the watch goes back to its
 * stock face: the <face id> folder under watch_skin_local[/<folder number>] of the granted tree.
 */
class RestoreConfirmClickListener(private val dialog: Dialog, private val context: Context) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        val treeUri = (context as MainActivity).treeUri
        val folderNumber = Prefs.getInt("BIP_FOLDER_NUMBER", 0)
        val folder = if (folderNumber != 0) "/$folderNumber" else ""
        val faceId = Prefs.getString("BIP_WF_ID", "ebdf8d01ae673814b4b929829da36962")
        val packageName = Prefs.getString("BIP_ZEPP_PACKAGE_NAME", "com.xiaomi.hm.health")
        val documentId = DocumentsContract.getTreeDocumentId(treeUri) +
            "/$packageName/files/watch_skin_local$folder/$faceId"
        try {
            DocumentsContract.deleteDocument(context.contentResolver, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId))
            Toasty.success(context, context.getString(R.string.restore_done)).show()
        } catch (e: Exception) {
            Toasty.error(context, context.getString(R.string.restore_error)).show()
        }
    }
}

class RestoreCancelClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) = dialog.dismiss()
}

/** Hands the file that was picked in the version chooser on to the download. */
class VersionItemClickListener(
    private val listener: FaceVersionSelectedListener,
    private val watchFace: WatchFaceItem
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        listener.onVersionSelected(watchFace, which)
    }
}
