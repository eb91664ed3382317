/*
 * Runs the app's activity. It restores the saved document tree, sets up navigation, and on a fresh
 * start asks for folder access and device setup when those settings are absent. The granted tree
 * is saved as TREE_URI and exposed through treeUri, which restore code reads from this activity.
 * The setup dialog writes the folder number, face id and companion package that restore reads from
 * Prefs. The menu reopens setup, the Pro purchase or the tutorial.
 */
package com.welvorix.amazfitwatchface.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.base.dialog.ConfirmDialogs
import billing.ProBilling
import com.google.firebase.analytics.FirebaseAnalytics
import com.welvorix.amazfitbipwatchface.R
import es.dmoral.toasty.Toasty
import helper.pref.Prefs
import kotlin.jvm.internal.Ref
import unnamed.ActionDialogClickListener
import unnamed.AppPresetClickListener
import unnamed.DevicePresetClickListener
import unnamed.DeviceSelectClickListener
import unnamed.DonationClickListener
import unnamed.ModelSelectClickListener
import unnamed.VideoLinkClickListener

/**
 * Hosts the home and detail screens, the options menu and the app's setup dialogs, and keeps the
 * document tree (treeUri) that downloads are saved under.
 */
class MainActivity : AppCompatActivity() {
    /**
     * This is null until the user grants a tree or one is restored from TREE_URI. While it is null
     * on Android 10 or later, a fresh start asks for access.
     */
    var treeUri: Uri? = null

    private val openTree = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) {
            // Taking the persistable read and write grant keeps the saved URI usable after a
            // restart, which the TREE_URI read in onCreate relies on. A cancelled picker gives
            // null and changes nothing.
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            treeUri = uri
            Prefs.putString("TREE_URI", uri.toString())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate restores the fragments, which copy treeUri when they are created.
        if (Prefs.contains("TREE_URI")) treeUri = Uri.parse(Prefs.getString("TREE_URI"))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // This is checked on every destination change, so the prompt can appear on any return to
        // home, not only at launch. It needs RATING_COUNT of at least 3 and
        // DONT_ASK_DONATION_AGAIN unset.
        navHost.navController.addOnDestinationChangedListener { _, destination, _ ->
            if (destination.id == R.id.homeFragment && Prefs.getInt("RATING_COUNT") >= 3 &&
                !Prefs.getBoolean("DONT_ASK_DONATION_AGAIN")) {
                // The count is zeroed before the dialog opens. For example, a count of 3 shows the
                // dialog once, and the next prompt waits for the count to climb back to 3.
                Prefs.putInt("RATING_COUNT", 0)
                showDonationDialog()
            }
        }
        // A recreated activity skips the first-run prompts, so a rotation does not reopen the
        // folder or device dialogs.
        if (savedInstanceState != null) return
        if (Build.VERSION.SDK_INT >= 29 && treeUri == null) showFolderAccessDialog()
        // Setup opens only when none of the four folder-number keys exists; any one of them counts
        // as done.
        if (!Prefs.contains("BIP_FOLDER_NUMBER") && !Prefs.contains("TREX_FOLDER_NUMBER") &&
            !Prefs.contains("GTR2_FOLDER_NUMBER") && !Prefs.contains("GTS2_FOLDER_NUMBER")) showDeviceSetup()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_select_device -> showDeviceSetup()
            R.id.action_go_pro -> openGoPro()
            R.id.action_how_to_install -> showTutorialDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Offers the Pro purchase; only a paid answer turns Pro on. */
    fun openGoPro() {
        FirebaseAnalytics.getInstance(this).logEvent("go_pro_opened", null)
        // The callback's Boolean alone decides the outcome. True stores PRO_VERSION_IS_ACTIVATED.
        // False only shows a toast and leaves the setting as it was.
        ProBilling.purchasePro(this) { paid ->
            if (paid) {
                Prefs.putBoolean("PRO_VERSION_IS_ACTIVATED", true)
                Toasty.success(this, getString(R.string.pro_activated)).show()
            } else {
                Toasty.error(this, getString(R.string.purchase_not_completed)).show()
            }
        }
    }

    private fun showFolderAccessDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_folder_access, null)
        // setCancelable(false) stops back presses and outside taps from closing it, so one of its
        // buttons has to be used.
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogCustom).setView(view).setCancelable(false).create()
        view.findViewById<Button>(R.id.btn_ok).setOnClickListener(ActionDialogClickListener(0, { openTree.launch(null) }, dialog))
        // Cancel only shows a toast. treeUri stays null, so the prompt comes back on the next
        // fresh start.
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener(ActionDialogClickListener(1, {
            Toasty.error(this, getString(R.string.folder_access_needed)).show()
        }, dialog))
        dialog.show()
    }

    /** The setup of the flavour's device or companion app; it stores what the downloads read. */
    private fun showDeviceSetup() {
        val view = layoutInflater.inflate(R.layout.dialog_select_device, null)
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogCustom).setView(view).create()
        val radios = listOf(R.id.rb_option_1, R.id.rb_option_2, R.id.rb_option_3).map { view.findViewById<RadioButton>(it) }
        val ok = view.findViewById<Button>(R.id.btn_ok)
        // These mutable holders are passed to several listeners, so a choice one listener writes
        // can be read by another. The gts2 OK handler reads model.element and hash.element from
        // them directly.
        val model = Ref.IntRef()
        val hash = Ref.ObjectRef<String>()
        // Labels and shows one radio per name in the array, so the array may hold at most three
        // names.
        fun options(names: Int) = resources.getStringArray(names).forEachIndexed { i, name ->
            radios[i].text = name
            radios[i].visibility = View.VISIBLE
        }
        // Each string comparison selects one flavour's setup. With the values as written, only
        // this branch runs.
        if ("bip" == "bip") {
            options(R.array.bip_apps)
            val token = Ref.ObjectRef<String>()
            val packageName = Ref.ObjectRef<String>()
            radios[0].setOnClickListener(AppPresetClickListener(0, radios[1], model, hash, token, packageName, ok))
            radios[1].setOnClickListener(AppPresetClickListener(1, radios[0], model, hash, token, packageName, ok))
            // Writes the BIP keys. Restore later reads BIP_FOLDER_NUMBER, BIP_WF_ID and
            // BIP_ZEPP_PACKAGE_NAME, where folder 0 means no numbered subfolder.
            val store = { folder: Int, faceId: String, imageId: String, zeppPackage: String ->
                Prefs.putInt("BIP_FOLDER_NUMBER", folder)
                Prefs.putString("BIP_WF_ID", faceId)
                Prefs.putString("BIP_IMAGE_ID", imageId)
                Prefs.putString("BIP_ZEPP_PACKAGE_NAME", zeppPackage)
            }
            ok.setOnClickListener(AppPresetClickListener(2, store, model, hash, token, packageName, dialog))
        }
        if ("bip" == "trex") {
            options(R.array.trex_devices)
            radios[0].setOnClickListener(DeviceSelectClickListener(0, radios[1], model, hash, ok))
            radios[1].setOnClickListener(DeviceSelectClickListener(1, radios[0], model, hash, ok))
            val store = { folder: Int, faceId: String ->
                Prefs.putInt("TREX_FOLDER_NUMBER", folder)
                Prefs.putString("TREX_WF_ID", faceId)
            }
            ok.setOnClickListener(DeviceSelectClickListener(2, store, model, hash, dialog))
        }
        if ("bip" == "gtr2") {
            options(R.array.gtr2_models)
            radios[0].setOnClickListener(ModelSelectClickListener(0, radios[1], model, ok))
            radios[1].setOnClickListener(ModelSelectClickListener(1, radios[0], model, ok))
            ok.setOnClickListener(ModelSelectClickListener(2, { folder: Int -> Prefs.putInt("GTR2_FOLDER_NUMBER", folder) }, model, dialog))
        }
        if ("bip" == "gts2") {
            options(R.array.gts2_devices)
            val deviceName = Ref.ObjectRef<String>()
            for (kind in 0..2) {
                // others holds the remaining two radios in order; for example, kind 1 gets radios
                // 0 and 2.
                val others = radios - radios[kind]
                radios[kind].setOnClickListener(DevicePresetClickListener(kind, others[0], others[1], model, hash, deviceName, ok))
            }
            ok.setOnClickListener {
                Prefs.putInt("GTS2_FOLDER_NUMBER", model.element)
                Prefs.putString("GTS2_WATCH_FACE_ID", hash.element)
                dialog.dismiss()
            }
        }
        // The Huawei flavours ask for confirmation only when it is not yet recorded, then return,
        // so the radio dialog is never shown for them.
        if ("bip" == "huawgt" || "bip" == "huawband") {
            if (!Prefs.getBoolean("CONFIRM_HEATH_ISTANLLED_BY_TAICHI")) ConfirmDialogs.showConfirmDialog(this) {}
            return
        }
        dialog.show()
    }

    private fun showTutorialDialog() {
        val dialog = Dialog(this, R.style.AlertDialogCustom)
        // FEATURE_NO_TITLE must be requested before setContentView, or Android throws; the
        // donation dialog below keeps the same order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_tutorial)
        dialog.findViewById<TextView>(R.id.tv_open_youtube).setOnClickListener(VideoLinkClickListener(0, this))
        dialog.findViewById<Button>(R.id.btn_close).setOnClickListener(VideoLinkClickListener(1, dialog))
        dialog.show()
    }

    private fun showDonationDialog() {
        val analytics = FirebaseAnalytics.getInstance(this)
        val dialog = Dialog(this, R.style.AlertDialogCustom)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_donation)
        dialog.findViewById<Button>(R.id.btn_dont_ask_again).setOnClickListener(DonationClickListener(0, analytics, dialog))
        dialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener(DonationClickListener(1, analytics, dialog))
        dialog.show()
    }
}
