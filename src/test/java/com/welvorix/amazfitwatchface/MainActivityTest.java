/*
 * Tests MainActivity's start-up dialogs, toolbar menu and guides: the first-start device setup,
 * the folder-access request, the menu, the tutorial and the donation prompt. Most tests remove or
 * set a Prefs key before launch() so that start-up takes the branch under test. They then check
 * both the dialog and the stored value that later screens read. ZEPP_FACE is where a download
 * lands once the setup has stored folder 69 and its package name.
 */
package com.welvorix.amazfitwatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.welvorix.amazfitbipwatchface.R;
import com.welvorix.amazfitwatchface.ui.MainActivity;
import helper.pref.Prefs;
import java.io.File;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
    /**
     * Unlike DetailTest.FACE_DIR, this uses another app package and adds 69 as a folder level. The
     * .bin repeats the last folder name, while the thumbnail has a name of its own.
     */
    static final String ZEPP_FACE = "primary:Android/data/com.huami.watch.hmwatchmanager/files/watch_skin_local/69/"
            + "5e7d1e5c82ffa8f5f773ae437dbcf397/";

    @Test
    public void firstStartSetupStoresZeppPresetThatDownloadsUse() {
        // Without a folder number, launch treats this as a first start and shows the setup dialog.
        Prefs.remove("BIP_FOLDER_NUMBER");
        launch();
        AlertDialog setup = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = setup.findViewById(R.id.btn_ok);
        // OK stays disabled until an option is picked.
        assertFalse(ok.isEnabled());
        setup.findViewById(R.id.rb_option_2).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertFalse(setup.isShowing());
        // Option 2 stores folder 69 and the package name that the download path is built from.
        assertEquals(69, Prefs.getInt("BIP_FOLDER_NUMBER"));
        assertEquals("com.huami.watch.hmwatchmanager", Prefs.getString("BIP_ZEPP_PACKAGE_NAME"));
        // On a fresh screen, face 0's download must land under the new folder at its served size
        // of 20000 bytes. This shows that downloads read the stored preset.
        controller.destroy();
        openFace(0, false);
        view(R.id.btn_download).performClick();
        File face = new File(storage, ZEPP_FACE + "5e7d1e5c82ffa8f5f773ae437dbcf397.bin");
        waitFor(() -> face.length() == 20000 && new File(storage, ZEPP_FACE + "76a0ad54bbf3d8b27a6b7d2e448786951615275681074.png").exists());
    }

    @Test
    public void zeppGuideShowsNoticeAndOpensItsVideo() {
        // Folder 69 alone switches the guide to show the notice panel and a different button
        // label.
        Prefs.putInt("BIP_FOLDER_NUMBER", 69);
        openFace(0, false);
        view(R.id.btn_download).performClick();
        // Other dialogs may show first, so the wait looks for the one that has rlNotice.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rlNotice) != null);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.rlNotice).getVisibility());
        assertEquals("Open Zepp", ((TextView) guide.findViewById(R.id.btn_open_mifit)).getText().toString());
        guide.findViewById(R.id.tv_open_youtube).performClick();
        assertEquals("vnd.youtube:z2U0N3GtmsM", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void folderGrantIsAskedForAndKeptAcrossStarts() {
        // The stored tree URI is kept for later and then removed, so that launch asks for folder
        // access again.
        Uri tree = Uri.parse(Prefs.getString("TREE_URI"));
        Prefs.remove("TREE_URI");
        launch();
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        explanation.findViewById(R.id.btn_ok).performClick();
        assertFalse(explanation.isShowing());
        // The explanation's OK starts the system folder picker. The result is fed back with the
        // kept URI, as the picker would return it.
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree, controller.get().getTreeUri());
        controller.destroy();
        // A second launch reads the grant from Prefs and shows no new explanation, so the latest
        // alert is still the first one.
        assertEquals(tree, launch().getTreeUri());
        assertSame(explanation, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuShowsOnHomeOnlyAndOpensSetupAndPro() {
        MainActivity activity = launch();
        idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        // On the home screen all three menu items are visible.
        assertTrue(menu.getItem(0).isVisible() && menu.getItem(1).isVisible() && menu.getItem(2).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_select_device);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The billing stub answers unpaid, so Go Pro fails with a toast and the banner stays.
        shadowOf(activity).clickMenuItem(R.id.action_go_pro);
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.flAddContainer).getVisibility());
        controller.destroy();
        openFace(0, true);
        idle();
        menu = ((Toolbar) view(R.id.action_bar)).getMenu();
        // On the detail screen the same three items are hidden.
        assertFalse(menu.getItem(0).isVisible() || menu.getItem(1).isVisible() || menu.getItem(2).isVisible());
    }

    @Test
    public void tutorialOpensVideoAndCloses() {
        // With folder 69 the tutorial links to the same video as the guide above.
        Prefs.putInt("BIP_FOLDER_NUMBER", 69);
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_how_to_install);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.tv_open_youtube).performClick();
        assertEquals("vnd.youtube:z2U0N3GtmsM", shadowOf(activity).getNextStartedActivity().getDataString());
        tutorial.findViewById(R.id.btn_close).performClick();
        assertFalse(tutorial.isShowing());
    }

    @Test
    public void donationAfterDownloadsUntilDontAskAgain() {
        // A count of 3 makes launch show the donation dialog.
        Prefs.putInt("RATING_COUNT", 3);
        launch();
        Dialog donation = ShadowDialog.getLatestDialog();
        assertTrue(donation.isShowing());
        donation.findViewById(R.id.btn_dont_ask_again).performClick();
        assertFalse(donation.isShowing());
        assertTrue(Prefs.getBoolean("DONT_ASK_DONATION_AGAIN"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("donation_dont_ask_again")));
        // With the flag stored, the same count no longer prompts: after recreate the latest dialog
        // is still the old one.
        Prefs.putInt("RATING_COUNT", 3);
        controller.recreate();
        assertSame(donation, ShadowDialog.getLatestDialog());
    }
}
