/*
 * Click handler for a tutorial dialog. Kind 0 builds a YouTube app link and a web link from one
 * video id and opens the app link, falling back to the web link. Kind 1 dismisses the dialog.
 */
package unnamed;

import helper.pref.Prefs;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class VideoLinkClickListener implements View.OnClickListener {
    // 0 opens the tutorial video for this build, 1 closes the dialog.
    public final int kind;

    /**
     * Cast to a Context for kind 0 but to a Dialog for kind 1.
     */
    public final Object context;

    public VideoLinkClickListener(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void onClick(View it) {
        Uri webUri;
        switch(this.kind) {
        case 0:
            Context ctx = (Context)this.context;
            String videoId = "";
            // The first argument of every comparison is "bip", so none of the checks before the
            // last can match. Only the last check sets the id, and only when the stored
            // BIP_FOLDER_NUMBER is 69.
            if(Intrinsics.areEqual("bip", "gtr2")) {
                videoId = "4gyO-5pSPtM";
            }

            if(Intrinsics.areEqual("bip", "gts")) {
                videoId = "9TUrDuvM5ZQ";
            }

            if(Intrinsics.areEqual("bip", "trex")) {
                videoId = "yoWaQTgkVLU";
            }

            if(Intrinsics.areEqual("bip", "huawgt")) {
                videoId = "uce3qe-BKeM";
            }

            if(Intrinsics.areEqual("bip", "haylofaces")) {
                videoId = "CwXE_hnm2PY";
            }

            if(Intrinsics.areEqual("bip", "huawband")) {
                videoId = "sTADXBZEu6Y";
            }

            if(Intrinsics.areEqual("bip", "bip") && Prefs.getInt("BIP_FOLDER_NUMBER", -1) == 69) {
                videoId = "z2U0N3GtmsM";
            }

            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
            webUri = Uri.parse("https://youtu.be/" + videoId);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);

            // Fall back to the browser when the YouTube app is not installed.
            try {
                ctx.startActivity(appIntent);
            } catch (ActivityNotFoundException e) {
                // Only an ActivityNotFoundException from the app link is caught. If no activity
                // handles the web link either, this call throws out of onClick.
                ctx.startActivity(webIntent);
            }

            return;
        case 1:
            ((Dialog)this.context).dismiss();
            return;
        default:
            throw null;
        }
    }
}
