/*
 * Sets up each Robolectric test. Before the test it starts a face server on faces.json, registers
 * a temporary folder as the document tree, and saves settings that make MainActivity skip its
 * folder and device prompts. After the test it stops the server and Koin. Helpers launch the
 * activity, swap in a server with other data, drive the main looper until a condition holds, and
 * open a face's detail screen.
 */
package com.welvorix.amazfitwatchface;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import app.base.watch.dialog.AdManager;
import com.welvorix.amazfitbipwatchface.R;
import com.welvorix.amazfitwatchface.ui.MainActivity;
import com.welvorix.amazfitwatchface.ui.detail.FaceDetailFragment;
import com.welvorix.amazfitwatchface.ui.home.HomeFragment;
import documents.DiskDocumentsProvider;
import faceserver.FaceServer;
import helper.pref.Prefs;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the face server stand-in and the document tree, then the app as its host would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final Path FACES = Path.of("stubs/host/faceserver/faces.json");
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    protected FaceServer server;
    protected File storage;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServerAndTree() throws Exception {
        server = new FaceServer(0, FACES);
        // This is set before launch because the Koin module reads FACE_SERVER_URL when it builds
        // HomeViewModel.
        Prefs.putString("FACE_SERVER_URL", server.url());
        storage = temp.newFolder("storage");
        Uri tree = DiskDocumentsProvider.register(storage, "primary:Android/data");
        // The companion apps are installed: their data folders exist.
        new File(storage, "primary:Android/data/com.xiaomi.hm.health").mkdir();
        new File(storage, "primary:Android/data/com.huami.watch.hmwatchmanager").mkdir();
        // With TREE_URI saved, MainActivity restores treeUri and skips the folder-access dialog.
        Prefs.putString("TREE_URI", tree.toString());
        // Any BIP_FOLDER_NUMBER entry keeps the device setup dialog closed; 0 means no numbered
        // subfolder.
        Prefs.putInt("BIP_FOLDER_NUMBER", 0);
        AdManager.setInstance(null);
    }

    @After
    public void stopAll() {
        server.stop();
        // The Application calls startKoin again for the next test, and that fails while a
        // container is still running.
        GlobalContext.INSTANCE.stopKoin();
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    protected FaceServer serve(String data) throws Exception {
        Path file = temp.newFolder().toPath().resolve("faces.json");
        Files.writeString(file, data);
        // Makes the files folder beside the new faces.json point to the one beside FACES.
        Files.createSymbolicLink(file.resolveSibling("files"), FACES.resolveSibling("files").toAbsolutePath());
        server.stop();
        // Because the server and FACE_SERVER_URL change together, only a HomeViewModel built after
        // this call uses the new data.
        server = new FaceServer(0, file);
        Prefs.putString("FACE_SERVER_URL", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds, for the server's and the downloads' threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Tries up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds, then fails with
        // the latest toast text as a clue.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment currentFragment() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected HomeFragment homeFragment() {
        return (HomeFragment) currentFragment();
    }

    protected FaceDetailFragment openFace(int position, boolean adLoaded) {
        launch();
        RecyclerView grid = view(R.id.recycler_view);
        // Waits for a child at that position; for example, position 2 needs three children.
        waitFor(() -> grid.getChildCount() > position);
        grid.getChildAt(position).performClick();
        waitFor(() -> currentFragment() instanceof FaceDetailFragment);
        // With no ad held, showInterstitialAds calls its listener at once, as when no ad has
        // loaded.
        if (!adLoaded) AdManager.getInstance().setInterstitialAd(null);
        return (FaceDetailFragment) currentFragment();
    }

    protected <T extends View> T view(int id) {
        return controller.get().findViewById(id);
    }
}
