/*
 * Shows one watch face in detail and saves its file and thumbnail into another app's package
 * folders, or into a public Download folder, by one of several routes chosen by Android version.
 * onCreate takes the face from the arguments and the storage tree URI from MainActivity.
 * onViewCreated then fills the views, preloads an interstitial ad and gates free users behind a
 * daily quota. A download tap goes from setupDownloadButton to startDownload, which may run a
 * countdown and an ad before saveFaceFile writes the files. Downloads run on IO coroutines and
 * post DownloadState values to updateDownloadState on the main thread; Prefs holds pro status,
 * quota counters and favorites.
 */
package com.welvorix.amazfitwatchface.ui.detail

import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.base.core.util.helper.ViewHelper.logEventWithParam
import app.base.core.util.helper.ViewHelper.underline
import app.base.watch.dialog.AdManager
import app.base.watch.dialog.GuideOpenAppClickListener
import app.base.watch.dialog.HaylouGuideOpenAppClickListener
import app.base.watch.dialog.HuaweiGuideOpenAppClickListener
import app.base.watch.dialog.InterstitialLoadCallback
import app.base.watch.dialog.RestoreCancelClickListener
import app.base.watch.dialog.RestoreConfirmClickListener
import app.base.watch.dialog.VersionItemClickListener
import app.base.watch.dialog.download.DownloadState
import app.base.watch.dialog.download.downloadFlow
import app.base.watch.feature.detail.FaceVersionSelectedListener
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.transition.MaterialSharedAxis
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.nex3z.flowlayout.FlowLayout
import com.welvorix.amazfitbipwatchface.R
import com.welvorix.amazfitwatchface.models.WatchFaceItem
import com.welvorix.amazfitwatchface.ui.MainActivity
import es.dmoral.toasty.Toasty
import helper.pref.Prefs
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.VideoLinkClickListener

/**
 * Needs a MainActivity host, because onCreate casts the activity and copies its treeUri. The
 * arguments need a "face" parcelable: watchFace is lateinit and is read by onViewCreated, the
 * download button and the favorite toggle.
 */
class FaceDetailFragment : Fragment() {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    private var optionsMenu: Menu? = null
    /**
     * Storage tree copied from MainActivity in onCreate. Every document path that
     * findOrCreateDocument and the SDK 29+ branches of saveFaceFile build is resolved under this
     * tree.
     */
    private var treeUri: Uri? = null
    lateinit var watchFace: WatchFaceItem

    // Firebase
    private val analyticsLazy: Lazy<FirebaseAnalytics> = lazy {
        // Created on first use rather than at construction, because requireContext throws until
        // the fragment is attached.
        FirebaseAnalytics.getInstance(requireContext())
    }

    private val analytics: FirebaseAnalytics
        get() = analyticsLazy.value

    /**
     * Treats document IDs as slash-joined paths: the ID rootPath + "/" + fileName is looked up
     * under treeUri and created under rootPath's document if absent. For example, rootPath "T/pkg"
     * and fileName "files" give the ID "T/pkg/files". Returns null when creation fails, and every
     * caller stops its chain at a null.
     */
    private fun findOrCreateDocument(rootPath: String, fileName: String, mimeType: String): Uri? {
        val docUri: Uri = DocumentsContract.buildDocumentUriUsingTree(treeUri, "$rootPath/$fileName")
        val contentResolver = requireContext().contentResolver
        // A query that throws, or a null cursor hitting the !! inside use, counts as "does not
        // exist", so creation is tried next.
        var exists = try {
            val cursor: Cursor? =
                contentResolver.query(docUri, arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID), null, null, null)
            cursor.use { cursor2 ->
                cursor2!!.count > 0
            }
        } catch (e: Exception) {
            Log.w("DocumentFile", "Failed query: $e")
            false
        }
        // createDocument receives the parent document built from rootPath. The error toast is
        // shown only on SDK 29 and up, but null is returned on failure at any level.
        if (!exists) {
            var resultUri: Uri? = null
            try {
                resultUri = DocumentsContract.createDocument(requireContext().contentResolver,
                    DocumentsContract.buildDocumentUriUsingTree(treeUri, rootPath), mimeType, fileName
                )
            } catch (e: Exception) {
                if (Build.VERSION.SDK_INT >= 29) Toasty.error(requireContext(), getString(R.string.save_file_error))
                    .show()
            }
            return resultUri
        }
        // An existing document returns the URI built from the path, not one read back from the
        // provider.
        return docUri
    }

    /**
     * Starts from a fixed default name and overwrites it with a stored id when the matching check
     * passes. The left operand of every check is the literal "bip", so only the BIP_WF_ID check
     * can change the result.
     */
    private fun getWatchFaceId(): String {
        var watchFaceId: String = "ebdf8d01ae673814b4b929829da36962"
        if ("bip" == "gtr" && Prefs.contains("GTR_WATCH_FACE_ID")) {
            watchFaceId = Prefs.getString("GTR_WATCH_FACE_ID")
        }
        if ("bip" == "gts2" && Prefs.contains("GTS2_WATCH_FACE_ID")) {
            watchFaceId = Prefs.getString("GTS2_WATCH_FACE_ID").toString()
        }
        if ("bip" == "trex" && Prefs.contains("TREX_WF_ID")) {
            watchFaceId = Prefs.getString("TREX_WF_ID").toString()
        }
        // When BIP_WF_ID is stored, its value replaces the default; otherwise the default name is
        // returned.
        if ("bip" == "bip" && Prefs.contains("BIP_WF_ID")) {
            watchFaceId = Prefs.getString("BIP_WF_ID").toString()
        }
        return watchFaceId
    }

    /**
     * Gives the optional numbered subfolder under watch_skin_local. A stored BIP_FOLDER_NUMBER of
     * 5 gives "5", which callers turn into the path part "/5".
     */
    private fun getFolderNumber(): String {
        var folderNumber: String = "0"
        if ("bip" == "trex" && Prefs.contains("TREX_FOLDER_NUMBER")) {
            folderNumber = Prefs.getInt("TREX_FOLDER_NUMBER").toString()
        }
        if ("bip" == "bip" && Prefs.contains("BIP_FOLDER_NUMBER")) {
            folderNumber = Prefs.getInt("BIP_FOLDER_NUMBER").toString()
        }
        if ("bip" == "gtr2" && Prefs.contains("GTR2_FOLDER_NUMBER")) {
            folderNumber = Prefs.getInt("GTR2_FOLDER_NUMBER").toString()
        }
        if ("bip" == "gts2" && Prefs.contains("GTS2_FOLDER_NUMBER")) {
            folderNumber = Prefs.getInt("GTS2_FOLDER_NUMBER").toString()
        }
        // "0" stands for unset, so an empty string is returned and callers leave the number
        // segment out of the path entirely.
        if (folderNumber == "0") return ""
        return folderNumber
    }


    /**
     * Package folder name used under Android/data or under the tree. BIP_ZEPP_PACKAGE_NAME
     * replaces the default when stored.
     */
    private fun getZeppPackageName(): String {
        var packageName: String = "com.xiaomi.hm.health"
        if ("bip" == "bip" && Prefs.contains("BIP_ZEPP_PACKAGE_NAME")) packageName =
            Prefs.getString("BIP_ZEPP_PACKAGE_NAME").toString()
        return packageName
    }

    /**
     * Pro users, and users with no interstitial ready, get saveFaceFile at once. Other users get a
     * countdown followed by an ad, and saving starts only after that ad is closed.
     */
    fun startDownload(item: WatchFaceItem, downloadUrl: String, fileName: String, fileExt: String, thumbUrl: String) {
        // Pro downloads are logged here; setupDownloadButton logs non-pro single downloads, so
        // each single download is logged exactly once.
        if (Prefs.getBoolean("PRO_VERSION_IS_ACTIVATED", false)) {
            analytics.logEventWithParam("down_face_single", "face_url", downloadUrl)
        } else {
            // The shared AdManager instance is created on demand, so it is never null when read
            // just below.
            if (AdManager.instance == null) {
                AdManager.instance = AdManager()
            }
            val adManager = AdManager.instance
            if (adManager != null) {
                if (!Prefs.getBoolean(
                        "PRO_VERSION_IS_ACTIVATED",
                        false
                    ) && adManager.interstitialAd != null
                ) {
                    // 3000 ms in total with a tick every 1000 ms. The early return keeps the save
                    // from running now; the timer's onFinish triggers it after the ad.
                    timer = FaceDownloadCountdownTimer(this, downloadUrl, fileName, fileExt, thumbUrl, 3000, 1000)
                    timer!!.start()
                    return
                }
            }
        }
        // Reached when pro, or when no interstitial is loaded yet.
        saveFaceFile(downloadUrl, fileName, fileExt, thumbUrl)
    }

    /**
     * Holds the running countdown so that onPause can cancel it. Each ad-gated download replaces
     * it.
     */
    private var timer: FaceDownloadCountdownTimer? = null

    /**
     * Carries the arguments of startDownload through the delay, so saveFaceFile gets them
     * unchanged once the ad closes.
     */
    private class FaceDownloadCountdownTimer(
        private val fragment2: FaceDetailFragment,
        private val downloadUrl: String,
        private val fileName: String,
        private val fileExt: String,
        private val thumbUrl: String,
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Runs only when the countdown is not cancelled. The file is saved only through the close
         * callback given to showInstallGuide... to showInterstitialAds, so nothing is written
         * until that callback fires.
         */
        override fun onFinish() {
            if (AdManager.instance == null) AdManager.instance = AdManager()
            val adManager = AdManager.instance
            if (adManager != null) {
                adManager.showInterstitialAds(
                    fragment2.requireActivity(),
                    object : AdManager.AdCloseListener {
                        override fun onAdClosed() {
                            // Saving after the ad closes keeps the progress views hidden until the
                            // user is back on this screen.
                            fragment2.saveFaceFile(downloadUrl, fileName, fileExt, thumbUrl)
                        }
                    }
                )
            }
        }

        /**
         * Shows whole seconds left by integer division. For example, 2999 ms left gives 2.
         */
        override fun onTick(millisUntilFinished: Long) {
            // requireView would throw without a view. onPause cancels the timer, so ticks stop
            // before the view can be destroyed.
            fragment2.requireView().findViewById<Button>(R.id.btn_download).apply {
                text = fragment2.getString(R.string.download_start_after_ads, millisUntilFinished / 1000)
            }
        }
    }

    /**
     * Picks a target by the build literal and the SDK level. Non-Huawei literals write into the
     * package folder (SAF under treeUri on 29+, direct File paths below). Huawei literals write
     * into Download/Huawfaces. Each route starts the face download and the thumbnail save as
     * separate coroutines and returns without waiting for them.
     */
    private fun saveFaceFile(downloadUrl: String, fileName: String, fileExt: String, thumbUrl: String) {
        if ("bip" != "huawgt" && "bip" != "huawband") {
            // This route writes a single file named after the watch face id straight into the
            // files folder, with no watch_skin_local level and no thumbnail.
            if ("bip" == "haylofaces") {
                if (Build.VERSION.SDK_INT >= 29) {
                    val zeppPackage = getZeppPackageName()
                    // The tree's own document ID plus "/" and the package name forms the base path
                    // for every findOrCreateDocument call below.
                    val manualFileFolder: String = DocumentsContract.getTreeDocumentId(treeUri) + "/$zeppPackage"
                    val filesPathFolder = findOrCreateDocument(manualFileFolder, "files", DocumentsContract.Document.MIME_TYPE_DIR)
                    if (filesPathFolder != null) {
                        val watchFaceId = getWatchFaceId()
                        val filesFile = findOrCreateDocument(
                            "$manualFileFolder/files", "$watchFaceId.$fileExt", "*/*"
                        )
                        val haylouContentResolver = requireContext().contentResolver
                        if (filesFile != null) {
                            // Mode "rwt" truncates the file, so a shorter new face never leaves
                            // old trailing bytes behind.
                            val outputStream = haylouContentResolver.openOutputStream(filesFile, "rwt")
                            if (outputStream != null) downloadFaceFile(outputStream, downloadUrl, fileName)
                        }
                    }
                } else {
                    val packageName = getZeppPackageName()
                    val watchFaceId = getWatchFaceId()

                    // Below SDK 29 the path is written directly as a File, without the tree.
                    val destinedPath = "/storage/emulated/0/Android/data/${packageName}/files"
                    val destFile: File = File("$destinedPath/$watchFaceId.$fileExt")
                    Log.e("devtag","Destpath: ${destFile.path}")
                    try {
                        // Parent folders and an empty file are made first, so that the file URI
                        // opened below has a target.
                        if (destFile.exists() == false) {
                            destFile.parentFile?.mkdirs()
                            destFile.createNewFile()
                        }
                        // A file URI still goes through the content resolver, which keeps the
                        // download call the same as on the SAF routes.
                        val destUri = Uri.fromFile(destFile)
                        val outputStream = requireContext().contentResolver.openOutputStream(destUri)
                        if (outputStream != null) downloadFaceFile(outputStream, downloadUrl, fileName)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } else {
                // SDK 29+ layout under the tree: pkg/files/watch_skin_local[/number]/id/id.ext,
                // plus the thumbnail PNG in the same id folder. Each folder level must exist or be
                // created before the next one, so findOrCreateDocument runs from the outermost
                // level inward.
                if (Build.VERSION.SDK_INT >= 29) {
                    val zeppPackage = getZeppPackageName()
                    val manualFileFolder: String = DocumentsContract.getTreeDocumentId(treeUri) + "/$zeppPackage"
                    val filesPathFolder = findOrCreateDocument(manualFileFolder, "files", DocumentsContract.Document.MIME_TYPE_DIR)
                    if (filesPathFolder != null) {
                        val watchSkinLocalFolder =
                            findOrCreateDocument("$manualFileFolder/files", "watch_skin_local", DocumentsContract.Document.MIME_TYPE_DIR)
                        if (watchSkinLocalFolder != null) {
                            val folderNumber = getFolderNumber()
                            val folderNumberPathPart =
                                if (folderNumber != "") "/$folderNumber" else ""
                            // With no folder number the creation call is skipped by short-circuit;
                            // otherwise the numbered folder must be found or created for the chain
                            // to go on.
                            if (folderNumber == "" ||
                                findOrCreateDocument("$manualFileFolder/files/watch_skin_local", folderNumber, DocumentsContract.Document.MIME_TYPE_DIR) != null) {
                                val watchFaceId = getWatchFaceId()

                                // Check file exists, delete it -> recreate folder
                                val existFilePath = "$manualFileFolder/files/watch_skin_local$folderNumberPathPart/$watchFaceId"
                                val docUri: Uri =  DocumentsContract.buildDocumentUriUsingTree(treeUri, existFilePath)
                                val resolver = requireContext().contentResolver

                                // Same existence test as in findOrCreateDocument, applied to the
                                // face's id folder.
                                var fileExist = try {
                                    val cursor: Cursor? =
                                        resolver.query(docUri, arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID), null, null, null)
                                    cursor.use { cursor2 ->
                                        cursor2!!.count > 0
                                    }
                                } catch (e: Exception) {
                                    Log.w("DocumentFile", "Failed query: $e")
                                    false
                                }

                                if (fileExist) {
                                    try {
                                        // A failed delete is ignored. findOrCreateDocument then
                                        // reuses the folder if it is still present.
                                        DocumentsContract.deleteDocument(resolver, docUri)
                                    } catch (e: java.lang.Exception) {
                                    }
                                }

                                // Recreated after the delete, so that the face file and thumbnail
                                // go into a fresh id folder.
                                val faceFolder =
                                    findOrCreateDocument(
                                        "$manualFileFolder/files/watch_skin_local$folderNumberPathPart",
                                        watchFaceId,
                                        DocumentsContract.Document.MIME_TYPE_DIR
                                    )
                                if (faceFolder != null) {
                                    val filesFile = findOrCreateDocument(
                                        "$manualFileFolder/files/watch_skin_local$folderNumberPathPart/$watchFaceId", "$watchFaceId.$fileExt", "*/*"
                                    )
                                    if (filesFile != null) {
                                        // Truncating open, as in the other SAF route.
                                        val outputStream = resolver.openOutputStream(filesFile, "rwt")
                                        if (outputStream != null) downloadFaceFile(outputStream, downloadUrl, fileName)
                                    }


                                    // Save thumb image
                                    val imageId =
                                        if ("bip" == "bip" && Prefs.contains("BIP_IMAGE_ID")) Prefs.getString("BIP_IMAGE_ID").toString()
                                        else "ebdf8d01ae673814b4b929829da36962"

                                    // The thumbnail's name comes from BIP_IMAGE_ID when stored,
                                    // otherwise from the fixed default. It is written next to the
                                    // face file while the face download may still be running,
                                    // since neither job is awaited.
                                    val preImage =
                                        findOrCreateDocument(
                                            "$manualFileFolder/files/watch_skin_local$folderNumberPathPart/$watchFaceId", "$imageId.png", "*/*"
                                        )
                                    if (preImage != null) {
                                        val outputStream = resolver.openOutputStream(preImage, "rwt")
                                        if (outputStream != null) saveImagePng(outputStream, thumbUrl)
                                    }
                                }
                            }
                        }
                    }

                } else {
                    // Older than Android 10
                    val packageName = getZeppPackageName()
                    val folderNumber = getFolderNumber()
                    val folderNumberPathPart = if (folderNumber != "") "/$folderNumber" else ""
                    val watchFaceId = getWatchFaceId()

                    // Same layout as the SAF route, but as a File path. java.io.File collapses the
                    // doubled slash that appears where the trailing "/" meets
                    // folderNumberPathPart, so ".../watch_skin_local/" + "/5" resolves to
                    // ".../watch_skin_local/5".
                    val destinedPath = "/storage/emulated/0/Android/data/${packageName}/files/watch_skin_local/"
                    val destFile: File = File("$destinedPath$folderNumberPathPart/$watchFaceId/$watchFaceId.$fileExt")
                    Log.e("devtag","Destpath: ${destFile.path}")
                    try {
                        if (destFile.exists() == false) {
                            destFile.parentFile?.mkdirs()
                            destFile.createNewFile()
                        }
                        val destUri = Uri.fromFile(destFile)
                        val outputStream = requireContext().contentResolver.openOutputStream(destUri)
                        if (outputStream != null) downloadFaceFile(outputStream, downloadUrl, fileName)

                        // The thumbnail goes into the face's id folder. parentFile is non-null
                        // because the path always has directories above the file.
                        downloadThumbnail(fileName, thumbUrl, destFile.parentFile!!.getPath())

                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            // Huawei watches: the face goes to the public Download folder
            val fileNameNoExt = fileName.dropLast(4)
            // fileNameNoExt above drops the last four characters, so "moon.zip" gives "moon". That
            // value names both the subfolder and the files inside it.
            if (Build.VERSION.SDK_INT >= 29) {
                val resolver = requireContext().contentResolver
                val fileValues = ContentValues()
                // The relative path places the entry in Download/Huawfaces/<name>/ inside the
                // shared Downloads collection.
                fileValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/Huawfaces/$fileNameNoExt")
                fileValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "$fileNameNoExt.$fileExt")
                // The entry is inserted pending, and the update below clears the flag once the
                // download has ended.
                fileValues.put(MediaStore.MediaColumns.IS_PENDING, true)
                // A failed insert throws here, before any download starts. For the thumbnail
                // below, a failed insert is simply skipped.
                val fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, fileValues)
                    ?: throw RuntimeException("MediaStore failed for some reason")
                val outputStream = resolver.openOutputStream(fileUri)
                // The job is null when no stream opened, and the waiting coroutine below then
                // clears the pending flag at once.
                val faceJob = if (outputStream != null) downloadFaceFile(outputStream, downloadUrl, fileNameNoExt) else null
                // Waits for the download to finish, then reuses the cleared ContentValues to set
                // IS_PENDING to false on the same URI.
                CoroutineScope(Dispatchers.IO).launch {
                    faceJob?.join()
                    fileValues.clear()
                    fileValues.put(MediaStore.MediaColumns.IS_PENDING, false)
                    resolver.update(fileUri, fileValues, null, null)
                }

                // Save thumb image
                val imageValues = ContentValues()
                imageValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/Huawfaces/$fileNameNoExt")
                imageValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "$fileNameNoExt.png")
                imageValues.put(MediaStore.MediaColumns.IS_PENDING, true)
                // The thumbnail gets its own pending entry in the same folder, named <name>.png.
                val imageUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, imageValues)
                if (imageUri != null) {
                    val imageOutputStream = resolver.openOutputStream(imageUri)
                    val imageJob = if (imageOutputStream != null) saveImagePng(imageOutputStream, thumbUrl) else null
                    // Same wait-then-publish order as for the face file, tied to the thumbnail
                    // job.
                    CoroutineScope(Dispatchers.IO).launch {
                        imageJob?.join()
                        imageValues.clear()
                        imageValues.put(MediaStore.MediaColumns.IS_PENDING, false)
                        resolver.update(imageUri, imageValues, null, null)
                    }
                }
            } else {
                // Below SDK 29 the same folder is written as a File path under external storage's
                // Download directory.
                val destFile: File = File("/storage/emulated/0/Download/Huawfaces/$fileNameNoExt/$fileNameNoExt.$fileExt")
                Log.e("devtag","Destpath: ${destFile.path}")
                try {
                    if (destFile.exists() == false) {
                        destFile.parentFile?.mkdirs()
                        destFile.createNewFile()
                    }
                    val destUri = Uri.fromFile(destFile)
                    val outputStream = requireContext().contentResolver.openOutputStream(destUri)
                    if (outputStream != null) downloadFaceFile(outputStream, downloadUrl, fileNameNoExt)

                    // The thumbnail lands in the face's folder. downloadThumbnail picks the file
                    // name, not this argument alone.
                    downloadThumbnail(fileNameNoExt, thumbUrl, destFile.parentFile!!.getPath())

                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Called when the fragment instance is created or re-created.
     * Used for initializing non-UI fragment components.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before onViewCreated, so watchFace and treeUri are set before any view setup or
        // download reads them.
        super.onCreate(savedInstanceState)
        // Forward motion uses true and back motion (reenter, return) uses false, so popping back
        // slides the other way along the X axis.
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.X, true)
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.X, true)
        reenterTransition = MaterialSharedAxis(MaterialSharedAxis.X, false)
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.X, false)
        // The as cast throws when the host is not MainActivity.
        val mainActivity = activity as MainActivity
        treeUri = mainActivity.treeUri
        val bundle = arguments
        if (bundle != null && bundle.containsKey("face")) {
            // The !! throws when the entry is present but holds null.
            watchFace = bundle.getParcelable("face")!!
            activity?.title = watchFace.name
        } else {
            // Without the "face" entry only a Crashlytics key is recorded, and watchFace stays
            // uninitialized.
            FirebaseCrashlytics.getInstance().setCustomKey("face-detail-null", "null")
        }
    }

    /**
     * Returns the download's job at once; the download runs on the IO dispatcher. Each state is
     * posted to the main thread because updateDownloadState changes views.
     */
    private fun downloadFaceFile(outputStream: OutputStream, downloadUrl: String, fileName: String): Job {
        // A new client is made for each download and closed after the flow's collection ends.
        val client = HttpClient(Android)
        return CoroutineScope(Dispatchers.IO).launch {
            // The bytes of downloadUrl go to outputStream, and the flow emits the DownloadState
            // values that drive the progress views.
            val flow = client.downloadFlow(downloadUrl, outputStream)
            flow.collect { action ->
                withContext(Dispatchers.Main) {
                    updateDownloadState(action, fileName)
                }
            }
            client.close()
        }
    }

    /**
     * Returns the job so that the MediaStore route can wait for it before clearing IS_PENDING. The
     * job completes normally even when loading or writing fails, because exceptions are caught and
     * printed.
     */
    private fun saveImagePng(outputStream: OutputStream, thumbUrl: String): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            try {
                // use closes the stream on both success and failure.
                outputStream.use {
                    // submit().get() blocks until Glide has the bitmap, which is why this runs on
                    // Dispatchers.IO. requireContext throws here once the fragment has been
                    // detached, and the catch below takes that case too.
                    val bitmap = Glide.with(requireContext()).asBitmap().load(thumbUrl)
                        .submit().get()
                    // PNG is lossless, so the quality value of 80 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Unlike saveImagePng, this writes through a plain FileOutputStream into folderPath and
     * returns nothing to wait on.
     */
    private fun downloadThumbnail(fileName: String, thumbUrl: String, folderPath: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val bitmap = try {
                // A failed load, or a detached fragment, ends the coroutine without writing a
                // file.
                Glide.with(requireContext()).asBitmap().load(thumbUrl)
                    .submit().get()
            } catch (e: Exception) {
                e.printStackTrace()
                return@launch
            }

            val folder = File(folderPath)
            // mkdirs returns false when the folder already exists, so the exists check decides
            // whether to write.
            folder.mkdirs()
            if (folder.exists()) {
                // Uses fileName only when the literal comparison with "huawgt" holds; otherwise
                // the thumbnail gets the fixed default name.
                val imageName = if ("bip" == "huawgt") fileName else "ebdf8d01ae673814b4b929829da36962"
                val imageFile = File(folder, "$imageName.png")
                try {
                    // A failure after the stream opens skips close, and the exception is only
                    // printed.
                    val outputStream = FileOutputStream(imageFile)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                    outputStream.flush()
                    outputStream.close()
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Always runs on the main thread, called from downloadFaceFile. Each view access goes through
     * view?., so states that arrive after the view is destroyed change nothing.
     */
    private fun updateDownloadState(state: DownloadState, fileName: String) {
        when (state) {
            is DownloadState.Started -> {
                // Hides the button during the download, so it cannot be tapped again until Result
                // or Error brings it back.
                view?.findViewById<Button>(R.id.btn_download)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.rlProgressBar)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tvPercentCount)?.text = "0%"
            }
            is DownloadState.Progress -> {
                // progressPercentage drives both the bar and the label.
                view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = state.progressPercentage
                view?.findViewById<TextView>(R.id.tvPercentCount)?.text = "${state.progressPercentage}%"
            }
            is DownloadState.Result -> {
                // Resets the progress views so that a later download starts from zero.
                view?.findViewById<Button>(R.id.btn_download)?.visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.rlProgressBar)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tvPercentCount)?.text = "0%"
                view?.findViewById<ProgressBar>(R.id.progressBar)?.progress = 0

                // Count down the free downloads left
                val currFreedFreeDownloads = Prefs.getInt("FREE_USER_DOWNLOAD_COUNTDOWN", 3) - 1
                // Runs on every successful download, starting from 3 when unset. Three successes
                // go 3→2→1→0; at 0 the time is stamped and the count returns to 3. onViewCreated
                // then blocks free downloads for 24 hours from that stamp.
                Prefs.putInt("FREE_USER_DOWNLOAD_COUNTDOWN", currFreedFreeDownloads)
                if (currFreedFreeDownloads == 0) {
                    val downloadTime = System.currentTimeMillis()
                    Prefs.getInstance().preferences.edit { putLong("FREE_USER_LAST_DOWNLOAD_TIME_IN_MILLI", downloadTime) }
                    Prefs.putInt("FREE_USER_DOWNLOAD_COUNTDOWN", 3)
                }

                // The toast and the install guide are skipped when the fragment has lost its
                // context.
                if (context != null) {
                    Toasty.success(requireContext(), getString(R.string.download_succeed)).show()
                    showInstallGuide(fileName)
                }
                // The click listener is replaced, so a further tap reopens the guide instead of
                // downloading again.
                view?.findViewById<Button>(R.id.btn_download)?.apply {
                    setBackgroundResource(R.drawable.btn_green_rounded)
                    text = getString(R.string.download_succeed)
                    setOnClickListener {
                        showInstallGuide(fileName)
                    }
                }
            }
            is DownloadState.Error -> {
                // On error the button comes back with its download listener unchanged, so the user
                // can retry.
                view?.findViewById<Button>(R.id.btn_download)?.visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.rlProgressBar)?.visibility = View.GONE
                if (context != null) Toasty.error(requireContext(), getString(R.string.download_error_try_again)).show()
            }
        }
    }

    /**
     * Picks one of three guide dialogs by the build literal. The Huawei dialog names the saved
     * file, and every dialog's main button gets a listener that receives the dialog and the
     * context.
     */
    private fun showInstallGuide(fileName: String) {
        if ("bip" == "huawgt" || "bip" == "huawband") {
            val contxt = requireContext()
            // Removes the last four characters, matching the dropLast(4) name that saveFaceFile
            // used for the folder.
            val fileNameNoExt = fileName.substring(0, fileName.length - 4);
            val dialog = Dialog(contxt, R.style.AlertDialogCustom)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_guide_sync_huawgt)
            // Step 3 names the file, so the user can find it in Download/Huawfaces.
            dialog.findViewById<TextView>(R.id.tv_guide_step_3).text = contxt.getString(R.string.sync_gt_step_3, fileNameNoExt)

            dialog.findViewById<Button>(R.id.btn_open_mifit).setOnClickListener(
                HuaweiGuideOpenAppClickListener(dialog, contxt)
            )
            dialog.findViewById<TextView>(R.id.tv_open_youtube).apply {
                underline(this)
                // Underlines the text and wires it to VideoLinkClickListener with the constant 0.
                setOnClickListener(VideoLinkClickListener(0, contxt))
            }

            dialog.show()
        } else if ("bip" == "haylofaces") {
            val contxt = requireContext()

            val dialog = Dialog(contxt, R.style.AlertDialogCustom)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_guide_haylou_guide_sync)

            dialog.findViewById<Button>(R.id.btn_open_mifit).setOnClickListener(
                HaylouGuideOpenAppClickListener(dialog, contxt)
            )
            dialog.findViewById<TextView>(R.id.tv_open_youtube).apply {
                underline(this)
                setOnClickListener(VideoLinkClickListener(0, contxt))
            }

            dialog.show()
        } else {
            val contxt = requireContext()
            val dialog = Dialog(contxt, R.style.AlertDialogCustom)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_guide_sync_android11)
            val btnOk = dialog.findViewById<Button>(R.id.btn_open_mifit)
            val tvOpenYoutube = dialog.findViewById<TextView>(R.id.tv_open_youtube)
            val ivBase = dialog.findViewById<ImageView>(R.id.iv_base)
            val rlNotice = dialog.findViewById<RelativeLayout>(R.id.rlNotice)
            val tvNotice = dialog.findViewById<TextView>(R.id.tv_notice)

            // Each model-specific tweak runs only when its literal matches and the stored folder
            // number equals the compared value.
            if ("bip" == "trex" && Prefs.getInt("TREX_FOLDER_NUMBER", -1) == 200) {
                ivBase.setImageResource(R.drawable.install_guide_dialog_trexpro)
            }
            // When BIP_FOLDER_NUMBER equals 69, the notice row, the guide image and the button
            // label all change together.
            if ("bip" == "bip" && Prefs.getInt("BIP_FOLDER_NUMBER", -1) == 69) {
                rlNotice.visibility = View.VISIBLE
                tvNotice.text = contxt.getString(R.string.reset_to_stock_wf_first)
                ivBase.setImageResource(R.drawable.installation_guide_bipuupro)
                btnOk.text = contxt.getString(R.string.open_zepp)
            }
            // Only whether videoId ends up non-empty is used: it decides whether the link is
            // shown, and the listener receives the constant 0. Under "bip" that happens only for
            // BIP_FOLDER_NUMBER 69.
            var videoId: String = ""
            if ("bip" == "gtr2") videoId = "4gyO-5pSPtM"
            if ("bip" == "gts") videoId = "9TUrDuvM5ZQ"
            if ("bip" == "trex") videoId = "yoWaQTgkVLU"
            if ("bip" == "huawgt") videoId = "uce3qe-BKeM"
            if ("bip" == "haylofaces") videoId = "CwXE_hnm2PY"
            if ("bip" == "huawband") videoId = "sTADXBZEu6Y"
            if ("bip" == "bip" && Prefs.getInt("BIP_FOLDER_NUMBER", -1) == 69) videoId = "z2U0N3GtmsM"
            if (videoId != "") {
                tvOpenYoutube.visibility = View.VISIBLE
                underline(tvOpenYoutube)
                tvOpenYoutube.setOnClickListener(VideoLinkClickListener(0, contxt))
            }

            // GuideOpenAppClickListener receives the dialog and the context, so it can act on
            // both.
            btnOk.setOnClickListener(GuideOpenAppClickListener(dialog, contxt))

            dialog.show()
        }
    }

    /**
     * onCreateView is where you inflate and return your fragments view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, so the container only supplies layout parameters.
        return inflater.inflate(R.layout.fragment_face_detail, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        optionsMenu = menu
        // No menu is inflated here. The menu passed in must already hold at least three items,
        // because getItem throws for an index it lacks.
        menu.getItem(0)?.setVisible(false)
        menu.getItem(1)?.setVisible(false)
        menu.getItem(2)?.setVisible(false)
    }

    /**
     * Only the Up button is handled. Returning false lets the activity process other items.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return when (id) {
            android.R.id.home -> {
                // Up goes back through the navigation graph, not by finishing the activity.
                findNavController().navigateUp()
                true
            }
            else -> false
        }
    }

    // Cancel the download ads timer
    override fun onPause() {
        // A cancelled countdown never reaches onFinish, so neither the ad nor the save runs. The
        // next tap starts a fresh timer.
        super.onPause()
        if (timer != null) {
            timer!!.cancel()
        }
    }

    /**
     * Shows or hides the free-user lines and puts the remaining count in the alert, with 3 when
     * nothing is stored. onViewCreated may later overwrite the alert text for premium faces or an
     * active 24-hour block.
     */
    fun refreshFreeUserLimit() {
        if (Prefs.getBoolean("PRO_VERSION_IS_ACTIVATED")) {
            requireView().findViewById<TextView>(R.id.tv_free_user_alert).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_free_user_description).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_free_user_alert).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_free_user_description).visibility = View.VISIBLE
            val freeDownLoadLeft = Prefs.getInt("FREE_USER_DOWNLOAD_COUNTDOWN", 3)
            requireView().findViewById<TextView>(R.id.tv_free_user_alert).text = getString(R.string.download_times_left, freeDownLoadLeft)
        }
    }

    /**
     * Resets the label and sets the default listener. Each tap, including one that only opens the
     * version chooser, adds one to RATING_COUNT.
     */
    fun setupDownloadButton() {
        requireView().findViewById<Button>(R.id.btn_download).text = getString(R.string.download)

        requireView().findViewById<Button>(R.id.btn_download).setOnClickListener {
            // With more than one URL the user picks a version first. VersionItemClickListener
            // receives the face and FaceVersionSelectedListener, which wraps this fragment.
            if (watchFace.downloadUrls.size > 1) {
                val context = requireContext()
                val versionListener = FaceVersionSelectedListener(this)
                val builder = AlertDialog.Builder(context, R.style.AlertDialogCustom)
                val fileNameDispOptions = Array<String>(watchFace.downloadUrls.size) { i -> "" }
                // Each option shows the last path segment of its URL, so ".../faces/moon.zip"
                // appears as "moon.zip".
                for (i in 0 until watchFace.downloadUrls.size) {
                    val s = watchFace.downloadUrls[i]
                    val file = File(s)
                    fileNameDispOptions[i] = (file.name)
                }
                builder.setTitle(context.getString(R.string.choose_version))
                builder.setItems(fileNameDispOptions, VersionItemClickListener(versionListener, watchFace))
                val dialog = builder.create()
                dialog.setCanceledOnTouchOutside(true)
                dialog.show()
            } else {
                // Non-pro users are logged here because startDownload logs only for pro users.
                if (!Prefs.getBoolean("PRO_VERSION_IS_ACTIVATED", false))
                    analytics.logEventWithParam("down_face_single", "face_url", watchFace.downloadUrls[0])
                // With one URL, index 0 is used, so downloadUrls must not be empty. The file name
                // and extension both come from that URL's last path segment.
                startDownload(watchFace, watchFace.downloadUrls[0], File(watchFace.downloadUrls[0]).name, File(watchFace.downloadUrls[0]).extension, watchFace.thumb_normal)
            }

            // Rating count
            Prefs.putInt("RATING_COUNT", Prefs.getInt("RATING_COUNT") + 1)
        }
    }

    /**
     * This event is triggered soon after onCreateView().
     * Any view setup should occur here.  E.g., view lookups and attaching view listeners.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Show the Up button in the action bar.
        val activity = activity as? MainActivity
        // The Up arrow sends android.R.id.home to onOptionsItemSelected.
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Enables onCreateOptionsMenu, which hides the first three items.
        setHasOptionsMenu(true)
        // Preloading is tried only for non-pro users.
        if (!Prefs.getBoolean("PRO_VERSION_IS_ACTIVATED", false)) {
            if (AdManager.instance == null) {
                AdManager.instance = AdManager()
            }
            val adManager = AdManager.instance
            if (adManager != null) {
                val context = requireContext()
                if (!Prefs.getBoolean("PRO_VERSION_IS_ACTIVATED")) {
                    // Both values are in milliseconds. With the last ad at t and a reload time of
                    // 60000, a load at t+30000 is skipped because 30000 is not greater than 60000.
                    val lastUpdate = Prefs.getInstance().preferences.getLong("LAST_SHOW_FULL__SCREEN_ADS", 0)
                    val reloadTime = FirebaseRemoteConfig.getInstance().getLong("bip_wf_inter_reload_time")
                    val canReload = (System.currentTimeMillis() - lastUpdate) > reloadTime
                    Log.i("devtagg", "Inte load ads: canReload: $canReload")
                    // No load is started while an ad is already held. startDownload reads that
                    // same interstitialAd field to decide on the countdown.
                    if (canReload && adManager.interstitialAd == null) {
                        Log.i("devtagg", "LoadAds inter ads")
                        val adRequest = AdRequest.Builder().build()
                        adManager.analytics = FirebaseAnalytics.getInstance(context)
                        // InterstitialLoadCallback receives the adManager, and the adManager gets
                        // its analytics instance just before the load starts.
                        InterstitialAd.load(
                            context, "ca-app-pub-0000000000000000/0000000000", adRequest, InterstitialLoadCallback(
                                adManager
                            )
                        )
                    }
                }
            }
        }
        // Setup
        val mCal = Calendar.getInstance()
        // Builds midnight on the first day of the current month. Setting HOUR_OF_DAY and clearing
        // the smaller fields zeroes the time of day.
        mCal[Calendar.HOUR_OF_DAY] = 0
        mCal.clear(Calendar.MINUTE)
        mCal.clear(Calendar.SECOND)
        mCal.clear(Calendar.MILLISECOND)
        mCal[Calendar.DAY_OF_MONTH] = 1 // Set it to the first day of current month

        // Setup head
        try {
            // If building or formatting the timestamp throws, the catch hides the label instead of
            // showing a wrong one.
            val sdf = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH)
            val epoch = watchFace.updatedAt.toLong() + mCal.timeInMillis
            requireView().findViewById<TextView>(R.id.tv_updated_time).apply {
                text = this@FaceDetailFragment.context?.getString(R.string.updated, sdf.format(epoch))
                visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            requireView().findViewById<TextView>(R.id.tv_updated_time).apply {
                visibility = View.GONE
            }
        }

        // TAGS
        val tags = watchFace.tags
        // Every non-empty tag becomes a chip in the flow layout, and tags with spaces are split,
        // so "summer night" gives two chips.
        if (tags != null) {
            for (tag in tags) {
                if (tag != "") {
                    if (tag.contains(" ")) {
                        for (tag2 in tag.split(" ")) {
                            val tagTextView = TextView(context)
                            tagTextView.text = tag2
                            tagTextView.setBackgroundResource(R.drawable.bg_tag_item)
                            tagTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                            val flowLayout = requireView().findViewById<FlowLayout>(R.id.flow_layout)
                            flowLayout.addView(tagTextView)
                        }
                    } else {
                        val tagTextView = TextView(context)
                        tagTextView.text =  tag
                        tagTextView.setBackgroundResource(R.drawable.bg_tag_item)
                        tagTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                        val flowLayout = requireView().findViewById<FlowLayout>(R.id.flow_layout)
                        flowLayout.addView(tagTextView)
                    }
                }
            }
        }

        // Setup Description
        requireView().findViewById<TextView>(R.id.tv_description).apply {
            text = watchFace.description
        }
        requireView().findViewById<TextView>(R.id.tv_description).visibility = View.GONE

        // Load Face Image
        Glide.with(requireContext())
            .load(watchFace.thumb_normal)
            .into(requireView().findViewById<ImageView>(R.id.face_image))

        // Tag
        requireView().findViewById<TextView>(R.id.tv_tags).visibility =
            if ("bip" == "huawgt") View.GONE else View.VISIBLE

        // Restore Button
        requireView().findViewById<ImageView>(R.id.iv_restore).visibility =
            if ("bip" != "huawgt" && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.iv_restore).visibility = View.GONE
        // Kind 0 opens the restore-default confirmation dialog.
        requireView().findViewById<ImageView>(R.id.iv_restore).setOnClickListener(RestoreFavoriteClickListener(0, this))

        // Setting Button
        requireView().findViewById<ImageView>(R.id.iv_setting).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_setting).visibility = View.GONE
        // The choice is kept in an IntRef and saved only on OK. Dismissing the dialog any other
        // way leaves SELECTED_INSTALLATION_METHOD unchanged.
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener {

            val currentMethod = Prefs.getInt("SELECTED_INSTALLATION_METHOD", 0)
            // IntRef lets the list's click lambda change the selected index that the OK lambda
            // later reads.
            val item = Ref.IntRef().apply {
                element = Prefs.getInt("SELECTED_INSTALLATION_METHOD", currentMethod)
            }
            val listNamesID = resources.getStringArray(R.array.installation_method)

            val dialog: AlertDialog = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .apply {
                    setTitle(getString(R.string.installation_method))
                    setSingleChoiceItems(
                        listNamesID, item.element,
                        DialogInterface.OnClickListener { dialog, which ->
                            item.element = which
                        })
                    setPositiveButton(getString(R.string.ok)) { dialog, which ->
                        dialog.dismiss()
                        // Saves and logs the index of the last item chosen in the list.
                        Prefs.putInt("SELECTED_INSTALLATION_METHOD", item.element)
                        analytics.logEventWithParam("change_installation_method", "method_selected", item.element.toString())
                    }
                }.create()
            dialog.show()
        }

        // Favorite Button
        val favorites = TextUtils.split(Prefs.getString("FAVORITES_IDS", ""), "\u201a\u2017\u201a")
        // Favorites are stored as one string joined with a fixed separator. TextUtils.split
        // returns an empty array for an empty string, so no favorites gives an empty list.
        val favoritesIds: MutableList<String> = mutableListOf(*favorites)
        // The icon and background start out matching the stored state; kind 1 of the listener
        // toggles both.
        if (favoritesIds.contains(watchFace.id)) {
            requireView().findViewById<ImageView>(R.id.ivFavorite).setImageDrawable(requireContext().getDrawable(R.drawable.ic_favorites_selected))
            requireView().findViewById<ImageView>(R.id.ivFavorite).setBackgroundResource(R.drawable.bg_favorite_selected)
        } else {
            requireView().findViewById<ImageView>(R.id.ivFavorite).setImageDrawable(requireContext().getDrawable(R.drawable.ic_favorites_normal))
            requireView().findViewById<ImageView>(R.id.ivFavorite).setBackgroundResource(R.drawable.bg_favorite)
        }
        requireView().findViewById<ImageView>(R.id.ivFavorite).setOnClickListener(RestoreFavoriteClickListener(1, this))


        // Extra progressbar change color Huawei
        if ("bip" == "huawgt" || "bip" == "huawband") {
            // Recolors the progress bar for the Huawei builds only.
            requireView().findViewById<ProgressBar>(R.id.progressBar).apply {
                progressTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.blue_dark))
            }
        }

        // Runs before the quota and premium checks below, which can overwrite the alert text and
        // the button it sets.
        refreshFreeUserLimit()

        // The download listener set here is replaced below for premium faces and for users whose
        // daily limit is active.
        setupDownloadButton()

        // Defaults to 0 when nothing is stored, so diff becomes the current time and the user is
        // not blocked.
        val lastDowndloadTime = Prefs.getInstance().preferences.getLong("FREE_USER_LAST_DOWNLOAD_TIME_IN_MILLI", 0)
        val diff = System.currentTimeMillis() - lastDowndloadTime
        if (!Prefs.getBoolean("PRO_VERSION_IS_ACTIVATED")) {
            // Premium faces lock non-pro users regardless of the quota. The button then opens the
            // go-pro screen through kind 2.
            if (watchFace.isPremiumFace) {
                requireView().findViewById<TextView>(R.id.tv_free_user_description).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_free_user_alert).text = getString(R.string.face_for_premium)
                requireView().findViewById<Button>(R.id.btn_download).apply {
                    text = getString(R.string.go_pro_to_unlimited)
                }
                requireView().findViewById<Button>(R.id.btn_download).setOnClickListener(RestoreFavoriteClickListener(2, activity))
            } else {
                // The block lasts 24 hours from the stamp. A stamp at 08:00 viewed at 20:00 the
                // same day gives a diff of 12 hours, so the alert shows 08:00 the next day as the
                // unlock time.
                if (diff < 86400_000L) {
                    val time = lastDowndloadTime + 86400_000L
                    val sdf = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH)
                    requireView().findViewById<TextView>(R.id.tv_free_user_alert).text = getString(R.string.free_download_limit_reached, sdf.format(time))
                    requireView().findViewById<Button>(R.id.btn_download).apply {
                        text = getString(R.string.go_pro_to_unlimited)
                    }
                    requireView().findViewById<Button>(R.id.btn_download).setOnClickListener(RestoreFavoriteClickListener(3, activity))

                    // Logging go pro event
                    analytics.logEvent("go_pro_by_free_limit", null)
                } else {
                    // Once 24 hours have passed the stamp is removed, so later checks read the
                    // default 0.
                    Prefs.remove("FREE_USER_LAST_DOWNLOAD_TIME_IN_MILLI")
                }
            }
        }
    }

    /**
     * Handles four click kinds: 0 is restore, 1 is favorite and 2 or 3 is go pro. target must be a
     * FaceDetailFragment for kinds 0 and 1 and a MainActivity or null for kinds 2 and 3, otherwise
     * the cast throws.
     */
    class RestoreFavoriteClickListener(private val kind: Int, private val target: Any?) : View.OnClickListener {
        override fun onClick(view: View) {
            when (kind) {
                0 -> {
                    val fragmentV2 = target as FaceDetailFragment
                    val context = fragmentV2.requireContext()
                    val dialog = Dialog(context, R.style.AlertDialogCustom)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_restore_default_wf)
                    val btnOK = dialog.findViewById<TextView>(R.id.btn_ok)
                    val btnCancel = dialog.findViewById<TextView>(R.id.btn_cancel)

                    // The confirm and cancel listeners each receive the dialog, and confirm also
                    // receives the context.
                    btnOK.setOnClickListener(RestoreConfirmClickListener(dialog, context))
                    btnCancel.setOnClickListener(RestoreCancelClickListener(dialog))

                    dialog.show()
                }
                1 -> {
                    val fragment2 = target as FaceDetailFragment
                    // Reads the same joined string and separator as onViewCreated, so both stay in
                    // step.
                    val favorites = TextUtils.split(Prefs.getString("FAVORITES_IDS", ""), "\u201a\u2017\u201a")
                    var favoritesIds = mutableListOf(*favorites)

                    // Toggles membership. Since an id is added only when absent, the list holds no
                    // duplicates that a single remove could leave behind.
                    if (favoritesIds.contains(fragment2.watchFace.id)) {
                        // Already added to favorites
                        favoritesIds.remove(fragment2.watchFace.id)
                        fragment2.requireView().findViewById<ImageView>(R.id.ivFavorite)
                            .setImageDrawable(fragment2.requireContext().getDrawable(R.drawable.ic_favorites_normal))
                        fragment2.requireView().findViewById<ImageView>(R.id.ivFavorite).setBackgroundResource(R.drawable.bg_favorite)
                    } else {
                        favoritesIds.add(fragment2.watchFace.id)
                        fragment2.requireView().findViewById<ImageView>(R.id.ivFavorite)
                            .setImageDrawable(fragment2.requireContext().getDrawable(R.drawable.ic_favorites_selected))
                        fragment2.requireView().findViewById<ImageView>(R.id.ivFavorite).setBackgroundResource(R.drawable.bg_favorite_selected)
                        Toasty
                            .success(fragment2.requireContext(), fragment2.getString(R.string.added_to_favorites))
                            .show()
                    }

                    favoritesIds = mutableListOf(*favoritesIds.toTypedArray())
                    // The whole list is written back as one joined string on every toggle.
                    Prefs.putString("FAVORITES_IDS", TextUtils.join("\u201a\u2017\u201a", favoritesIds.toTypedArray()))
                }

                2, 3 -> {
                    // The as MainActivity? cast lets a null target pass through, and openGoPro is
                    // then skipped.
                    val activity = target as MainActivity?
                    activity?.openGoPro()
                }
            }
        }
    }
}
