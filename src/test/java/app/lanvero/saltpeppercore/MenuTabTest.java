/*
 * Tests the home pager's menu page and the offline guard, with setUp starting the Backend and
 * building HomeActivity before each test. One test follows each menu button to the screen or
 * chooser it opens. Another cuts the network and checks that a menu tap, a video tap and a search
 * term tap each show the no-internet dialog instead of opening a screen. The last checks that each
 * other screen holds a ConnectivityReceiver only while it lives.
 */
package app.lanvero.saltpeppercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.lanvero.saltpeppercore.activity.FavoriteActivity;
import app.lanvero.saltpeppercore.activity.HistoryActivity;
import app.lanvero.saltpeppercore.activity.HomeActivity;
import app.lanvero.saltpeppercore.activity.SearchResultsActivity;
import app.lanvero.saltpeppercore.activity.SearchVideoActivity;
import app.lanvero.saltpeppercore.activity.WebViewActivity;
import app.lanvero.saltpeppercore.utils.ConnectivityReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTabTest {
    private Backend backend;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        // The pager is then moved to index 3, the fourth page, so the buttons each test finds by
        // id belong to the menu fragment.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(3);
        Ui.settle();
    }

    /**
     * Returns the class name of the activity the click started, or null when it started none, as
     * when the no-internet dialog shows instead.
     */
    private String clickAndGetStarted(int buttonId) {
        home.findViewById(buttonId).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void menuButtonsOpenHistoryFavouritesShareAndTheWebsite() throws Exception {
        assertEquals(home.getString(R.string.menu_title), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(HistoryActivity.class.getName(), clickAndGetStarted(R.id.history_button));
        assertEquals(FavoriteActivity.class.getName(), clickAndGetStarted(R.id.favorite_button));

        Ui.installAppFor(home, Intent.ACTION_SEND, "text/plain");
        home.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped send intent's text must begin with share_subject and include
        // play_store_link.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(home.getString(R.string.share_subject)) && text.contains(home.getString(R.string.play_store_link)));

        home.findViewById(R.id.web_button).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Building WebViewActivity from the recorded intent checks that its title and url extras
        // carry web_title and web_url.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(home.getString(R.string.web_title), page.getSupportActionBar().getTitle());
        assertEquals(home.getString(R.string.web_url), shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void withoutConnectionTapsShowTheNoInternetDialogInsteadOfTheNextScreen() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes ConnectivityReceiver.isConnected return false for every
        // check that follows.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        assertNull(clickAndGetStarted(R.id.favorite_button));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Closing this dialog lets the later isShowing checks tell whether each following tap
        // shows the dialog again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // onVideoClick is the ActivityListener call a tab row makes; while offline, it must start
        // nothing.
        home.onVideoClick("vid1", "latest");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // One search term is answered, so a tap on it can be tried offline from the search screen
        // too.
        backend.answer("/search/getSearchedTerms.php", "{\"success\":\"true\",\"search_terms_list\":[{\"search_id\":\"1\",\"search_term\":\"soup\"}]}");
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
        RecyclerView terms = search.findViewById(R.id.searchTermsRecycler);
        Ui.waitForRows(terms, 1);
        Ui.row(terms, 0).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Counts receivers on the application whose class is ConnectivityReceiver, whichever screen
     * registered them.
     */
    private static long connectivityReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(registered -> registered.getBroadcastReceiver() instanceof ConnectivityReceiver).count();
    }

    @Test
    public void eachScreenRegistersItsConnectivityReceiverOnceUntilItCloses() {
        // Home stays open through the loop, so its receiver keeps the count at 1. Each other
        // screen adds one at setup and must drop it by destroy.
        assertEquals(1, connectivityReceivers());
        for (ActivityController<?> screen : new ActivityController<?>[] {
                Robolectric.buildActivity(FavoriteActivity.class), Robolectric.buildActivity(HistoryActivity.class),
                Robolectric.buildActivity(SearchVideoActivity.class),
                Robolectric.buildActivity(SearchResultsActivity.class, new Intent().putExtra("query", "soup"))}) {
            screen.setup();
            assertEquals(2, connectivityReceivers());
            screen.pause().stop().destroy();
            assertEquals(1, connectivityReceivers());
        }
    }
}
