/*
 * Robolectric tests of the face detail screen. Each test opens a face from the served list through
 * openFace, works its views, and then checks Prefs, the files under storage, dialogs and toasts.
 * Saving happens asynchronously, so tests poll with waitFor until the button text, a pref or a
 * file changes. assertSaved is the shared end check: it waits for a finished download, then
 * compares the saved .bin byte for byte with the served file. FREE_USER_DOWNLOAD_COUNTDOWN is read
 * with a default of 3, the count the screen shows when nothing is stored.
 */
package com.welvorix.amazfitwatchface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.base.watch.dialog.AdManager;
import billing.ProBilling;
import com.nex3z.flowlayout.FlowLayout;
import com.welvorix.amazfitbipwatchface.R;
import com.welvorix.amazfitwatchface.ui.detail.FaceDetailFragment;
import helper.pref.Prefs;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTestBase {
    /**
     * Folder, relative to storage, where these tests expect a download to land.
     * restoreAndInstallationMethodDialogsWork expects restore to delete this whole folder.
     */
    static final String FACE_DIR = "primary:Android/data/com.xiaomi.hm.health/files/watch_skin_local/ebdf8d01ae673814b4b929829da36962/";
    /**
     * The saved files repeat the folder's last name; callers add .bin for the face and .png for
     * the thumbnail.
     */
    static final String FACE_FILE = FACE_DIR + "ebdf8d01ae673814b4b929829da36962";

    Button downloadButton() {
        return view(R.id.btn_download);
    }

    /**
     * Converts the CharSequence to a String so it can be compared with plain literals.
     */
    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * serverFile names a file under files/ beside FACES, the file the saved .bin must equal.
     */
    void assertSaved(String serverFile) throws Exception {
        File face = new File(storage, FACE_FILE + ".bin");
        // The thumbnail is fetched on a thread of its own, so the Downloaded label alone does not
        // show that the .png has been written; both conditions are awaited.
        waitFor(() -> text(R.id.btn_download).equals("Downloaded") && new File(storage, FACE_FILE + ".png").length() > 0);
        assertArrayEquals(Files.readAllBytes(FACES.resolveSibling("files/" + serverFile)), Files.readAllBytes(face.toPath()));
    }

    @Test
    public void detailShowsFaceImageTagsTimeAndFreeDownloads() {
        openFace(0, true);
        FlowLayout tags = view(R.id.flow_layout);
        // Face 0 carries three tags.
        assertEquals(3, tags.getChildCount());
        assertEquals("digital", ((TextView) tags.getChildAt(1)).getText().toString());
        // The second chip starts right of the first one's edge, so FlowLayout placed them side by
        // side rather than stacking them.
        assertTrue(tags.getChildAt(1).getLeft() > tags.getChildAt(0).getRight());
        // The pattern fixes the month 01 and 01:00 AM but accepts any two-digit day and any
        // four-digit year.
        assertTrue(text(R.id.tv_updated_time).matches("Updated: 01/\\d\\d/\\d{4} 01:00 AM"));
        // Nothing is stored yet, so the count is the default of 3.
        assertEquals("Free downloads left today: 3", text(R.id.tv_free_user_alert));
        assertEquals(View.VISIBLE, view(R.id.tv_free_user_description).getVisibility());
    }

    @Test
    public void heartTogglesFavouriteThatSurvivesRestart() {
        openFace(0, true);
        view(R.id.ivFavorite).performClick();
        // Favourites are stored as a string of ids; with one favourite it is just wf001.
        assertEquals("wf001", Prefs.getString("FAVORITES_IDS"));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // recreate rebuilds the activity, so the selected heart checked next has to come from the
        // stored ids.
        controller.recreate();
        idle();
        assertEquals(R.drawable.ic_favorites_selected, shadowOf(((ImageView) view(R.id.ivFavorite)).getDrawable()).getCreatedFromResId());
        view(R.id.ivFavorite).performClick();
        // A second tap removes the id and leaves an empty string.
        assertEquals("", Prefs.getString("FAVORITES_IDS"));
    }

    @Test
    public void downloadSavesFaceAndThumbnailUnderTreeThenShowsGuide() throws Exception {
        openFace(0, false);
        controller.recreate();
        idle();
        // With the interstitial cleared after recreate, the click saves at once instead of first
        // counting down to an ad as in loadedInterstitialCountsDownShowsAdThenSaves.
        AdManager.getInstance().setInterstitialAd(null);
        downloadButton().performClick();
        assertSaved("classic.bin");
        // One free download is used, so 3 becomes 2.
        assertEquals(2, Prefs.getInt("FREE_USER_DOWNLOAD_COUNTDOWN", 3));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // The notice panel stays hidden for this preset; zeppGuideShowsNoticeAndOpensItsVideo
        // shows it with folder 69.
        assertEquals(View.GONE, guide.findViewById(R.id.rlNotice).getVisibility());
        guide.findViewById(R.id.btn_open_mifit).performClick();
        // The open-app button starts a store-page intent for the companion app's package and
        // closes the guide.
        assertEquals("market://details?id=com.xiaomi.hm.health", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        assertFalse(guide.isShowing());
    }

    @Test
    public void leavingTheFaceDuringDownloadStillSavesAndCounts() throws Exception {
        openFace(0, false);
        downloadButton().performClick();
        // Going back leaves the detail screen while the download runs. The count still drops and
        // the file is still written, so saving must not depend on the fragment staying open.
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> Prefs.getInt("FREE_USER_DOWNLOAD_COUNTDOWN", 3) == 2);
        assertArrayEquals(Files.readAllBytes(FACES.resolveSibling("files/classic.bin")),
                Files.readAllBytes(new File(storage, FACE_FILE + ".bin").toPath()));
    }

    @Test
    public void thumbnailThatFailsToLoadLeavesTheSavedFace() throws Exception {
        // CopyOnWriteArrayList because the handler can be called from the thumbnail thread while
        // the test thread reads the list.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected here instead of ending the run, so a
        // crash while fetching the thumbnail fails the assert below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The thumbnail path in the listing is pointed at a file the server lacks, so fetching
            // it fails.
            serve(Files.readString(FACES).replace("files/green.png", "files/missing.png"));
            openFace(0, false);
            downloadButton().performClick();
            waitFor(() -> text(R.id.btn_download).equals("Downloaded"));
            Thread.sleep(500); // the thumbnail is fetched on a thread of its own
            assertEquals(List.of(), crashes);
            assertTrue(new File(storage, FACE_FILE + ".bin").length() > 0);
        } finally {
            // The previous handler is put back so that later tests get the usual crash behaviour.
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void faceWithTwoFilesSavesThePickedOne() throws Exception {
        openFace(1, false);
        downloadButton().performClick();
        // A face with two files opens a chooser before downloading; item 1 is sport_v2.bin, and
        // picking it saves that file rather than the first.
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("sport_v2.bin", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        assertSaved("sport_v2.bin");
    }

    @Test
    public void lastFreeDownloadStartsTheDailyLimit() throws Exception {
        // Set before openFace, so the screen starts with one free download left.
        Prefs.putInt("FREE_USER_DOWNLOAD_COUNTDOWN", 1);
        openFace(0, false);
        downloadButton().performClick();
        assertSaved("classic.bin");
        // Using the last download resets the stored count to 3, and after the reload the screen
        // shows the limit state instead.
        assertEquals(3, Prefs.getInt("FREE_USER_DOWNLOAD_COUNTDOWN", 0));
        controller.recreate();
        idle();
        assertEquals("Go Pro for unlimited downloads", text(R.id.btn_download));
        assertTrue(text(R.id.tv_free_user_alert).startsWith("Free download limit reached. Next free download: "));
        downloadButton().performClick();
        // The billing stub answers unpaid, so the Pro button only shows a failure toast and the
        // Pro flag stays false.
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.getBoolean("PRO_VERSION_IS_ACTIVATED"));
    }

    @Test
    public void premiumFaceAsksFreeUsersToGoPro() {
        // Face 3 is marked for Pro, so even with free downloads left the button offers Pro.
        openFace(3, true);
        assertEquals("This face is for Pro users", text(R.id.tv_free_user_alert));
        assertEquals("Go Pro for unlimited downloads", text(R.id.btn_download));
        // The stub is told to answer paid for this one click, and the finally block resets it so
        // that other tests see the unpaid default.
        ProBilling.INSTANCE.answerPaidForTest(true);
        try {
            downloadButton().performClick();
        } finally {
            ProBilling.INSTANCE.answerPaidForTest(false);
        }
        assertTrue(Prefs.getBoolean("PRO_VERSION_IS_ACTIVATED"));
    }

    @Test
    public void loadedInterstitialCountsDownShowsAdThenSaves() throws Exception {
        openFace(0, true);
        downloadButton().performClick();
        idle();
        // The click starts a countdown from 3 on the button.
        assertEquals("Download starts after the ad… 3", text(R.id.btn_download));
        // Three seconds of main-looper time run out the countdown and the ad dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Nothing is saved while the ad is up; dismissing it triggers the content callback, after
        // which the face is saved.
        assertFalse(new File(storage, FACE_FILE + ".bin").exists());
        ad.dismiss();
        assertSaved("classic.bin");
    }

    @Test
    public void restoreAndInstallationMethodDialogsWork() throws Exception {
        openFace(0, false);
        File saved = new File(storage, FACE_FILE + ".bin");
        // An empty face file is made by hand so that restore has something to remove.
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        view(R.id.iv_restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Cancel leaves the file in place.
        assertTrue(saved.exists());
        view(R.id.iv_restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // OK deletes the whole face folder, not just the .bin.
        assertFalse(new File(storage, FACE_DIR).exists());
        assertEquals("The stock watch face is back", ShadowToast.getTextOfLatestToast());
        view(R.id.iv_setting).performClick();
        AlertDialog methods = ShadowAlertDialog.getLatestAlertDialog();
        // The settings icon opens a single-choice list of installation methods; item 1 is stored
        // only once the positive button confirms it.
        shadowOf(methods).clickOnItem(1);
        methods.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, Prefs.getInt("SELECTED_INSTALLATION_METHOD"));
    }

    @Test
    public void failingDownloadShowsError() {
        openFace(0, false);
        // With the server stopped the download request fails. The button must come back and the
        // progress overlay must hide so the user can try again.
        server.stop();
        downloadButton().performClick();
        waitFor(() -> "Download failed, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, downloadButton().getVisibility());
        assertEquals(View.GONE, view(R.id.rlProgressBar).getVisibility());
    }
}
