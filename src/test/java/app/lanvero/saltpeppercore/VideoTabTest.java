/*
 * Exercises the three video tabs on the home screen against a scripted backend. Each tab POSTs to
 * serveVideosToClient with its own show_by page type and a 1-based inclusive window of ten rows,
 * asking for the next window when its last row is scrolled into view. Credentials from ApiConfig
 * go in the form body. The tests cover row binding, paging, empty text, rows surviving a pager
 * detach and attach, a retry after a failed page, and setting the visible hint before attach.
 */
package app.lanvero.saltpeppercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.lanvero.saltpeppercore.activity.HomeActivity;
import app.ui.screens.VideoTab2Fragment;
import app.ui.screens.VideoTab3Fragment;

import common.ApiConfig;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    private static final String SERVE = "/serveVideos/serveVideosToClient.php";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    @Test
    public void tabShowsRowsOfItsPageTypeAndTheNextPageOnScrolling() {
        // Answers are keyed by the full query, so page one (1–10) and page two (11–20) get
        // different videos.
        backend.answer(SERVE + "?show_by=" + ApiConfig.PAGE_TYPE_1 + "&start=1&end=10", Backend.videos(1, 10))
                .answer(SERVE + "?show_by=" + ApiConfig.PAGE_TYPE_1 + "&start=11&end=20", Backend.videos(11, 20));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.tab1_video_list);

        RecordedRequest first = backend.request(SERVE + "?show_by=" + ApiConfig.PAGE_TYPE_1 + "&start=1&end=10");
        assertEquals("POST", first.getMethod());
        // The form body is passed as the assertion message, so a failure shows what was actually
        // sent.
        String form = first.getBody().readUtf8();
        assertTrue(form, form.contains("android_ref_id=" + ApiConfig.ANDROID_REF_ID)
                && form.contains("token=" + ApiConfig.TOKEN) && form.contains("secret_key=" + ApiConfig.SECRET_KEY));
        Ui.waitForRows(list, 10);

        // Checks the formatted fields of the first row, for example duration "1:00" and "100
        // views".
        View row = Ui.row(list, 0);
        assertEquals("Title 1", Ui.text(row, R.id.title));
        assertEquals("Channel 1", Ui.text(row, R.id.channel));
        assertEquals("100 views", Ui.text(row, R.id.view_count));
        assertEquals("Short 1", Ui.text(row, R.id.description));
        assertEquals("1 days ago", Ui.text(row, R.id.date));
        assertEquals("1:00", Ui.text(row, R.id.duration));
        // With rows present, the tab's empty text stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.tab1_empty_text).getVisibility());

        // Laying out with row 9, the tenth and last row, in view is what triggers the request for
        // rows 11 to 20.
        Ui.row(list, 9);
        backend.request(SERVE + "?show_by=" + ApiConfig.PAGE_TYPE_1 + "&start=11&end=20");
        Ui.waitForRows(list, 20);
        assertEquals("Title 20", Ui.text(Ui.row(list, 19), R.id.title));
    }

    @Test
    public void eachTabAsksForItsOwnPageTypeAndShowsEmptyTextWhenServerHasNone() {
        // One answer for the bare path serves an empty list to every tab.
        backend.answer(SERVE, "{\"success\":\"true\",\"videos_list\":[]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        backend.request(SERVE + "?show_by=" + ApiConfig.PAGE_TYPE_2 + "&start=1&end=10");
        backend.request(SERVE + "?show_by=" + ApiConfig.PAGE_TYPE_3 + "&start=1&end=10");
        for (int id : new int[] {R.id.tab1_empty_text, R.id.tab2_empty_text, R.id.tab3_empty_text}) {
            assertTrue(Ui.idleUntil(() -> home.findViewById(id).getVisibility() == View.VISIBLE));
        }
    }

    /**
     * The test treats pages.getItem(i) as the tab's live fragment, and the recreated list is
     * reached through tab.getView() because the old view is gone after detach.
     */
    @Test
    public void tabsShowTheirRowsAgainWhenThePagerRecreatesTheirViews() {
        backend.answer(SERVE, Backend.videos(1, 10));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter();
        FragmentManager fragments = home.getSupportFragmentManager();
        int[] lists = {R.id.tab1_video_list, R.id.tab2_video_list, R.id.tab3_video_list};
        for (int i = 0; i < lists.length; i++) {
            Ui.waitForRows(home.findViewById(lists[i]), 10);
            // What the pager's adapter does when a page leaves and comes back: detach, then attach
            Fragment tab = pages.getItem(i);
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
            Ui.waitForRows(tab.getView().findViewById(lists[i]), 10);
        }
    }

    @Test
    public void tabsAskForAFailedPageAgainOnTheNextScroll() {
        String[] types = {ApiConfig.PAGE_TYPE_1, ApiConfig.PAGE_TYPE_2, ApiConfig.PAGE_TYPE_3};
        int[] lists = {R.id.tab1_video_list, R.id.tab2_video_list, R.id.tab3_video_list};
        for (String type : types) {
            // Only first pages are answered, so each tab's second-page request gets no answer.
            backend.answer(SERVE + "?show_by=" + type + "&start=1&end=10", Backend.videos(1, 10));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < lists.length; i++) {
            RecyclerView list = home.findViewById(lists[i]);
            String second = SERVE + "?show_by=" + types[i] + "&start=11&end=20";
            Ui.waitForRows(list, 10);
            Ui.row(list, 9);
            backend.request(second);
            // The server has no answer for the second page yet: it fails
            Ui.settle();
            // After the answer is registered, scrolling back to the top and then down to row 9
            // must send the request again; a tab stuck at 10 rows fails waitForRows.
            backend.answer(second, Backend.videos(11, 20));
            Ui.row(list, 0);
            Ui.row(list, 9);
            Ui.waitForRows(list, 20);
        }
    }

    @Test
    public void tabsTakeTheVisibleHintBeforeThePagerAttachesThem() {
        // The pager's adapter marks its primary page visible before it commits the page's fragment
        new VideoTab2Fragment().setUserVisibleHint(true);
        // These fragments are never attached; the test has no assertions, so it passes as long as
        // setting the hint does not throw.
        new VideoTab3Fragment().setUserVisibleHint(true);
    }
}
