/*
 * Builds and shows a custom confirmation dialog whose link views open download pages and a
 * tutorial video, and whose checkbox writes a skip preference. The companion's single method
 * inflates the layout, wires each view's click handler, then shows the dialog. The OK button
 * dismisses the dialog before running the caller's callback. The link views only act once the user
 * taps them, after the dialog is shown.
 */
package app.base.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import app.base.core.util.helper.ViewHelper.applyLinkStyle
import com.welvorix.amazfitbipwatchface.R
import helper.pref.Prefs

class ConfirmDialogs {
    companion object DialogLauncher {
        fun showConfirmDialog(context: Context, okClick: () -> Unit) {
            val dialog = Dialog(context, R.style.AlertDialogCustom)
            // The title feature must be requested before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_confirm_heath_mod_installed)
            // These casts throw if the layout lacks these IDs or uses other view types for them.
            val btnDLHealth =
                dialog.findViewById(R.id.tv_download_health_app_link) as TextView
            val btnDLHealthBackUp =
                dialog.findViewById(R.id.tv_download_health_app_link_backup) as TextView
            val btnOpenYoutube =
                dialog.findViewById(R.id.tv_open_youtube) as TextView
            applyLinkStyle(btnDLHealth)
            btnDLHealth.setOnClickListener {
                val setpush = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.mediafire.com/file/ckbra4olpc8cud5/Huawei-Health-11.0.9.516.apk/file")
                )
                context.startActivity(setpush)
            }
            applyLinkStyle(btnDLHealthBackUp)
            btnDLHealthBackUp.setOnClickListener {
                val setpush =
                    Intent(Intent.ACTION_VIEW, Uri.parse("http://bit.ly/2We4XZC"))
                context.startActivity(setpush)
            }
            applyLinkStyle(btnOpenYoutube)
            btnOpenYoutube.setOnClickListener {
                // Pick the tutorial video for the current watch model
                var youtubeId =
                    if ("bip" == "gtr2") "4gyO-5pSPtM"
                    else "";
                if ("bip" == "gts") {
                    youtubeId = "9TUrDuvM5ZQ"
                }
                if ("bip" == "trex") {
                    youtubeId = "yoWaQTgkVLU"
                }
                if ("bip" == "huawgt") {
                    youtubeId = "uce3qe-BKeM"
                }
                if ("bip" == "haylofaces") {
                    youtubeId = "CwXE_hnm2PY"
                }
                if ("bip" == "huawband") {
                    youtubeId = "sTADXBZEu6Y"
                }
                if ("bip" == "bip") {
                    // -1 is the default when the preference is unset, so an unset preference never
                    // matches 69.
                    if (Prefs.getInt("BIP_FOLDER_NUMBER", -1) == 69) {
                        youtubeId = "z2U0N3GtmsM"
                    }
                }
                // The app scheme is tried first; if no app handles it, the same ID opens as a web
                // link.
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$youtubeId"))
                val webintent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/$youtubeId"))
                try {
                    context.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    context.startActivity(webintent)
                }
            };

            val btnOK = dialog.findViewById(R.id.btn_ok) as Button
            val chxbox = dialog.findViewById(R.id.chxbox_donot_show_again) as CheckBox
            // Stores the checkbox state on every toggle, so unchecking it again clears the flag
            // even before OK is pressed.
            chxbox.setOnCheckedChangeListener { buttonView, isChecked ->
                Prefs.putBoolean("CONFIRM_HEATH_ISTANLLED_BY_TAICHI", isChecked)
            }
            btnOK.setOnClickListener {
                // Dismissing first means the callback runs with the dialog already gone.
                dialog.dismiss()
                okClick()
            }
            // Show comes last so all listeners are attached before the user can interact.
            dialog.show()
        }
    }
}
