/*
 * Tests the home grid of faces: paging as the user scrolls, pull to refresh, the empty and error
 * states, the banner, and opening a face. Pages arrive asynchronously, so each test waits with
 * waitFor until the adapter count or a HomeFragment field reaches the expected value. shown()
 * reads the adapter count, and scrollToEnd moves to the last item, which is what prompts the next
 * page. The served list gives pages of 10, 10 and 5 faces and then an empty page.
 */
package com.welvorix.amazfitwatchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.welvorix.amazfitbipwatchface.R;
import com.welvorix.amazfitwatchface.ui.detail.FaceDetailFragment;
import com.welvorix.amazfitwatchface.ui.home.HomeFragment;
import helper.pref.Prefs;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {
    private RecyclerView grid() {
        return view(R.id.recycler_view);
    }

    private int shown() {
        return grid().getAdapter().getItemCount();
    }

    private void scrollToEnd() {
        // With an empty adapter this asks for position -1.
        grid().scrollToPosition(shown() - 1);
    }

    @Test
    public void firstPageFillsTwoColumnGrid() {
        launch();
        // The first page holds 10 faces.
        waitFor(() -> shown() == 10);
        assertEquals(2, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        // Once data has arrived, the shimmer and the empty group are hidden.
        assertEquals(View.GONE, view(R.id.shimmer_view_container).getVisibility());
        assertEquals(View.GONE, view(R.id.group_empty).getVisibility());
        assertEquals("Classic", ((TextView) grid().getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void scrollingAppendsPagesUntilAnEmptyPage() {
        launch();
        waitFor(() -> shown() == 10);
        scrollToEnd();
        waitFor(() -> shown() == 20);
        scrollToEnd();
        // The third page holds only 5 faces, for 25 in all.
        waitFor(() -> shown() == 25);
        // items is read straight from the fragment to check the last face's name without scrolling
        // it into view.
        assertEquals("Zen", homeFragment().items.get(24).getName());
        scrollToEnd();
        // One more scroll fetches page 3, which is empty. Waiting for the load-more spinner to
        // hide ensures that fetch has finished before the next check.
        waitFor(() -> homeFragment().currentPage == 3 && view(R.id.progress_loadmore).getVisibility() == View.GONE);
        scrollToEnd();
        idle();
        // After the empty page, a further scroll requests nothing: the page stays at 3 and the
        // count at 25, and the empty state stays hidden because faces are already shown.
        assertEquals(3, homeFragment().currentPage);
        assertEquals(25, shown());
        assertEquals(View.GONE, view(R.id.group_empty).getVisibility());
        // After the user comes back from a detail screen, scrolling requests again (page 4), which
        // still adds nothing.
        grid().getChildAt(grid().getChildCount() - 1).performClick();
        waitFor(() -> currentFragment() instanceof FaceDetailFragment);
        controller.get().onBackPressed();
        waitFor(() -> currentFragment() instanceof HomeFragment && grid() != null);
        scrollToEnd();
        waitFor(() -> homeFragment().currentPage == 4);
        assertEquals(25, shown());
    }

    @Test
    public void pullToRefreshShowsFirstPageAgain() {
        launch();
        waitFor(() -> shown() == 10);
        scrollToEnd();
        waitFor(() -> shown() == 20);
        // refresh drops the appended pages, reloads page 0, and ends with the swipe spinner off.
        homeFragment().refresh();
        waitFor(() -> shown() == 10);
        assertEquals(0, homeFragment().currentPage);
        assertFalse(((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) view(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void emptyServerShowsEmptyState() throws Exception {
        // An empty JSON array gives no faces at all, so the empty group shows.
        serve("[\n]\n");
        launch();
        waitFor(() -> view(R.id.group_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, shown());
    }

    @Test
    public void stoppedServerShowsErrorAndLogsIt() {
        server.stop();
        launch();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The analytics stub writes each event to the log, so the failure shows up as a
        // get_data_error entry.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("get_data_error error=")));
        assertEquals(0, shown());
    }

    @Test
    public void bannerShowsForFreeUsersOnly() {
        launch();
        FrameLayout container = view(R.id.flAddContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The placeholder text that the AdView stub adds shows that loadAd ran.
        assertEquals("Ad", ((TextView) ((FrameLayout) view(R.id.adViewBanner)).getChildAt(0)).getText().toString());
        Prefs.putBoolean("PRO_VERSION_IS_ACTIVATED", true);
        // With the Pro flag set before recreate, the ad container is hidden.
        controller.recreate();
        assertEquals(View.GONE, view(R.id.flAddContainer).getVisibility());
    }

    @Test
    public void tappingFaceOpensItsDetail() {
        launch();
        // At least two rows must be laid out before the second face can be tapped.
        waitFor(() -> grid().getChildCount() > 1);
        grid().getChildAt(1).performClick();
        waitFor(() -> currentFragment() instanceof FaceDetailFragment);
        assertEquals("Sport", ((FaceDetailFragment) currentFragment()).watchFace.getName());
        // Opening a face also sets the activity title to its name.
        assertEquals("Sport", controller.get().getTitle().toString());
    }
}
