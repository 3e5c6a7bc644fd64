/*
 * Each test resets the shared Backend's answers before building screens, so the list requests the
 * activities make are answered from the JSON given here and recorded for backend.request to find.
 * The tests follow a tapped row into the player, check empty and failed answers, and drive the
 * rating dialog through to its feedback mail.
 */
package app.lanvero.saltpeppercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.lanvero.saltpeppercore.activity.FavoriteActivity;
import app.lanvero.saltpeppercore.activity.HistoryActivity;
import app.lanvero.saltpeppercore.activity.PlayVideoActivity;

import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Favourites and History screens: lists from the server that open the player and close. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    private Backend backend;

    /**
     * Backend.start must run before any screen is built, since the screens ask for their lists
     * during setup and a path with no answer gets a 404.
     */
    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    /**
     * Waits for the two rows of a videos(1, 2) answer, taps the first, checks that the screen
     * finishes itself, and returns the intent it started.
     */
    private Intent tapFirstRow(AppCompatActivity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        Ui.waitForRows(list, 2);
        Ui.row(list, 0).performClick();
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void favouritesListPlaysTheTappedVideoThroughTheInteractedInfo() {
        // A request whose full path with query has no answer of its own is answered by its path
        // alone, so the player's query needs no spelling out here.
        backend.answer("/favorites/getFavorites.php", Backend.videos(1, 2))
                .answer("/playVideo/playVideoInteracted.php", "{\"success\":\"true\",\"video_info\":{\"title\":\"T\","
                        + "\"views\":\"1\",\"time_elapsed\":\"now\",\"long_description\":\"L\",\"channel_name\":\"C\",\"tags\":\"x\"}}");
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(favorites.getString(R.string.favorites_title), favorites.getSupportActionBar().getTitle());
        backend.request("/favorites/getFavorites.php");

        Intent started = tapFirstRow(favorites, R.id.favorite_recycler_view);
        assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("vid1", started.getStringExtra("current_video_id"));
        assertEquals("Favorite", started.getStringExtra("calling_activity"));

        // Building the player from the recorded intent checks that a player opened from Favourites
        // asks playVideoInteracted for just the video id.
        Robolectric.buildActivity(PlayVideoActivity.class, started).setup();
        backend.request("/playVideo/playVideoInteracted.php?video_id=vid1");
    }

    @Test
    public void historyListPlaysTheTappedVideo() {
        backend.answer("/history/getHistory.php", Backend.videos(1, 2));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(history.getString(R.string.history_title), history.getSupportActionBar().getTitle());

        Intent started = tapFirstRow(history, R.id.history_recycler_view);
        assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("vid1", started.getStringExtra("current_video_id"));
        assertEquals("History", started.getStringExtra("calling_activity"));
    }

    @Test
    public void emptyOrFailedListsShowTheEmptyText() {
        // Favourites gets an empty list and History gets a failure answer; each screen must end
        // with its empty text visible.
        backend.answer("/favorites/getFavorites.php", "{\"success\":\"true\",\"videos_list\":[]}")
                .answer("/history/getHistory.php", "{\"success\":\"false\"}");
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertTrue(Ui.idleUntil(() -> favorites.findViewById(R.id.favorite_empty_text).getVisibility() == View.VISIBLE));
        assertTrue(Ui.idleUntil(() -> history.findViewById(R.id.history_empty_text).getVisibility() == View.VISIBLE));
        // For the failure case only, the list is also checked to have been given no adapter at
        // all.
        assertEquals(null, ((RecyclerView) history.findViewById(R.id.history_recycler_view)).getAdapter());
    }

    @Test
    public void ratingDialogOnTheSecondVisitMailsTheFeedbackForm() throws Exception {
        // This first Favourites screen only counts as a visit; the rating dialog is expected on
        // the second one.
        Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        Ui.installAppFor(favorites, Intent.ACTION_SEND, "message/rfc822");
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // A one-star rating leads to the written feedback form. The text typed there must come
        // back as EXTRA_TEXT of the mail intent inside the chooser.
        dialog.getRatingBarView().setRating(1);
        ((EditText) dialog.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("More soups");
        dialog.getFormSumbitTextView().performClick();

        Intent chooser = shadowOf(favorites).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("More soups", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
