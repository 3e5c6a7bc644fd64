/*
 * Drives the search flow through Robolectric against a scripted backend: the home menu opens the
 * search screen, which lists saved terms, and submitting or tapping a term opens the results
 * screen, whose rows open the player. Each test registers canned JSON answers with `backend`
 * before building any activity, so the first fetch already finds them. It then checks the requests
 * the screens sent and the intents they started. Robolectric records started intents without
 * launching them, so each next screen is built by hand from the intent the previous one produced.
 */
package app.lanvero.saltpeppercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.lanvero.saltpeppercore.activity.HomeActivity;
import app.lanvero.saltpeppercore.activity.PlayVideoActivity;
import app.lanvero.saltpeppercore.activity.SearchResultsActivity;
import app.lanvero.saltpeppercore.activity.SearchVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The tests answer this path with no query string and then expect it to be requested with
     * start=1&end=50.
     */
    private static final String TERMS = "/search/getSearchedTerms.php";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend from Backend.start(), so answers and recorded requests
        // from one test do not carry into the next.
        backend = Backend.start();
    }

    /**
     * The toolbar's menu may not be inflated yet when setup returns, so this idles the main looper
     * for up to 10 s until the item exists. The result of idleUntil is ignored, so a menu that
     * never appears surfaces as null from the second lookup.
     */
    private static MenuItem searchItem(SearchVideoActivity search) {
        Toolbar toolbar = search.findViewById(R.id.searchToolbar);
        Ui.idleUntil(() -> toolbar.getMenu().findItem(R.id.actionSearch) != null);
        return toolbar.getMenu().findItem(R.id.actionSearch);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call sees the next intent,
     * not this one.
     */
    private static void assertOpensResultsFor(SearchVideoActivity search, String query) {
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(query, results.getStringExtra("query"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchScreenShowsSavedTermsAndSubmittingSavesTheQueryAndOpensResults() {
        // The term arrives HTML-escaped and the row is expected to show "fish & chips", so the
        // screen decodes entities before showing the label.
        backend.answer(TERMS, "{\"success\":\"true\",\"search_terms_list\":[{\"search_id\":\"1\",\"search_term\":\"fish &amp; chips\"}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_search);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchVideoActivity.class.getName(), open.getComponent().getClassName());

        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class, open).setup().get();
        // Saved terms are fetched as a single window of rows 1 to 50.
        backend.request(TERMS + "?start=1&end=50");
        RecyclerView terms = search.findViewById(R.id.searchTermsRecycler);
        Ui.waitForRows(terms, 1);
        assertEquals("fish & chips", Ui.text(Ui.row(terms, 0), R.id.label));

        ((SearchView) searchItem(search).getActionView()).setQuery("salt pepper", true);
        backend.request("/search/addToSearchHistory.php?search_term=salt+pepper");
        assertOpensResultsFor(search, "salt pepper");
    }

    @Test
    public void tappingASavedTermSearchesItAndCollapsingTheSearchCloses() {
        backend.answer(TERMS, "{\"success\":\"true\",\"search_terms_list\":[{\"search_id\":\"1\",\"search_term\":\"soup\"}]}");
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
        RecyclerView terms = search.findViewById(R.id.searchTermsRecycler);
        Ui.waitForRows(terms, 1);
        // Tapping a saved term behaves like submitting it: the same history request and the same
        // results intent.
        Ui.row(terms, 0).performClick();
        backend.request("/search/addToSearchHistory.php?search_term=soup");
        assertOpensResultsFor(search, "soup");

        // A fresh instance is needed because the first one is already finishing; collapsing the
        // search action view must finish the screen.
        SearchVideoActivity again = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
        searchItem(again).collapseActionView();
        assertTrue(again.isFinishing());
    }

    @Test
    public void noSavedTermsOrNoResultsShowTheirTexts() {
        // Both answers are empty lists; the two activities are built side by side, and each must
        // show its own empty view.
        backend.answer(TERMS, "{\"success\":\"true\",\"search_terms_list\":[]}")
                .answer("/search/getSearchResults.php", "{\"success\":\"true\",\"videos_list\":[]}");
        SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent().putExtra("query", "nothing")).setup().get();
        assertTrue(Ui.idleUntil(() -> search.findViewById(R.id.noSearchTermsView).getVisibility() == View.VISIBLE));
        assertTrue(Ui.idleUntil(() -> results.findViewById(R.id.noResultsView).getVisibility() == View.VISIBLE));
    }

    @Test
    public void resultRowOpensThePlayerFilledFromTheRowAndBackReturnsToSearch() {
        backend.answer("/search/getSearchResults.php", Backend.videos(1, 2));
        SearchResultsActivity results = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent().putExtra("query", "fish & chips")).setup().get();
        // The "&" in the query is sent as %26 so it is not read as a parameter separator.
        backend.request("/search/getSearchResults.php?search_term=fish+%26+chips");
        RecyclerView list = results.findViewById(R.id.resultsRecycler);
        Ui.waitForRows(list, 2);

        // Row 1 is the second video, so every expected field ends in 2, including the tags joined
        // as "a2 , b2".
        Ui.row(list, 1).performClick();
        Intent play = shadowOf(results).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("vid2", play.getStringExtra("current_video_id"));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertEquals("Title 2", Ui.text(player, R.id.title));
        assertEquals("Long 2", Ui.text(player, R.id.description));
        assertEquals("a2 , b2", Ui.text(player, R.id.tags));
        backend.request("/history/addToViewedHistory.php?video_id=vid2");
        backend.request("/favorites/checkInFavorites.php?video_id=vid2");
        // Waits half a second so that any stray request has landed before the check that the
        // player never called /playVideo/: title, description and tags must come from the row's
        // extras.
        Ui.settle();
        assertTrue(backend.requests.stream().noneMatch(r -> r.getPath().startsWith("/playVideo/")));

        // Back from results starts the search screen again and finishes the results screen.
        results.onBackPressed();
        assertEquals(SearchVideoActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        assertTrue(results.isFinishing());
    }
}
