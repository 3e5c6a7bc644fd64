/*
 * Tests PlayVideoActivity against the shared Backend. One test follows a tap from the home tab
 * through the player's requests, its decoded details and the YouTube player loading the video. The
 * others cover a failed info answer, the favourite heart toggling, the share text, and where back
 * leads for each calling_activity. playIntent supplies the extras a list tap would set, and play
 * builds the player from them.
 */
package app.lanvero.saltpeppercore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.lanvero.saltpeppercore.activity.FavoriteActivity;
import app.lanvero.saltpeppercore.activity.HistoryActivity;
import app.lanvero.saltpeppercore.activity.HomeActivity;
import app.lanvero.saltpeppercore.activity.PlayVideoActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import common.ApiConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * INFO carries HTML entities (&amp;, &#39;), so the title and description checks also show
     * that the text is decoded; the tags are comma separated with no spaces.
     */
    private static final String INFO = "{\"success\":\"true\",\"video_info\":{\"title\":\"Salt &amp; Pepper\","
            + "\"views\":\"1200\",\"time_elapsed\":\"2 days ago\",\"long_description\":\"Grandma&#39;s way\","
            + "\"channel_name\":\"Kitchen\",\"tags\":\"salt,pepper,quick\"}}";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
    }

    /**
     * Supplies the extras the player reads: the video id, the page type the player sends as page,
     * and the calling_activity that decides where back goes.
     */
    private static Intent playIntent(String callingActivity) {
        return new Intent().putExtra("current_video_id", "vid1").putExtra("page_type", ApiConfig.PAGE_TYPE_1)
                .putExtra("calling_activity", callingActivity);
    }

    private PlayVideoActivity play(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), PlayVideoActivity.class);
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search for the first WebView under a view, returning null when there is none;
     * the player view holds its WebView somewhere among its descendants.
     */
    private static WebView playerWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = playerWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappingTabRowPlaysItWithItsInfoHistoryFavouriteStateAndPlayer() {
        // Ten rows are answered so that tab 1 fills. The player's three requests are answered by
        // path, so any query they carry is accepted.
        backend.answer("/serveVideos/serveVideosToClient.php", Backend.videos(1, 10))
                .answer("/playVideo/playVideoNormal.php", INFO)
                .answer("/history/addToViewedHistory.php", "{\"success\":\"true\"}")
                .answer("/favorites/checkInFavorites.php", "{\"success\":\"false\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.tab1_video_list);
        Ui.waitForRows(list, 10);

        Ui.row(list, 0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("vid1", started.getStringExtra("current_video_id"));
        assertEquals(ApiConfig.PAGE_TYPE_1, started.getStringExtra("page_type"));
        assertEquals("Home", started.getStringExtra("calling_activity"));

        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, started).setup().get();
        // backend.request waits for each call and fails if none arrives. A path with a query is
        // compared as an exact string, so page must come before video_id.
        backend.request("/playVideo/playVideoNormal.php?page=" + ApiConfig.PAGE_TYPE_1 + "&video_id=vid1");
        backend.request("/history/addToViewedHistory.php?video_id=vid1");
        backend.request("/favorites/checkInFavorites.php?video_id=vid1");
        // The test waits on the title because it is filled in only once the info answer lands.
        // Then views gains a suffix, time gains a Published prefix, and "salt,pepper,quick" is
        // rejoined as "salt , pepper , quick".
        assertTrue(Ui.idleUntil(() -> Ui.text(player, R.id.title).equals("Salt & Pepper")));
        assertEquals("1200 views", Ui.text(player, R.id.views));
        assertEquals("Published 2 days ago", Ui.text(player, R.id.time));
        assertEquals("Kitchen", Ui.text(player, R.id.channel));
        assertEquals("Grandma's way", Ui.text(player, R.id.description));
        assertEquals("salt , pepper , quick", Ui.text(player, R.id.tags));

        // The host reports the network, the player page reports that it is ready: the app asks it to load this video
        ConnectivityManager connectivity = player.getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        Ui.idleUntil(() -> true);
        WebView webView = playerWebView(player.findViewById(R.id.player_view));
        ShadowWebView shadowWebView = shadowOf(webView);
        // The library page talks to the app through the JavaScript interface named
        // YouTubePlayerBridge. Calling its ready callbacks directly does what the page's script
        // does once the IFrame API has loaded.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowWebView.getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        // The video id may reach the WebView either through evaluated JavaScript or through a
        // loaded URL, so a match in either one passes.
        assertTrue(Ui.idleUntil(() -> String.valueOf(shadowWebView.getLastEvaluatedJavascript()).contains("vid1")
                || String.valueOf(shadowWebView.getLastLoadedUrl()).contains("vid1")));
    }

    @Test
    public void unknownVideoLeavesTheDetailsEmpty() {
        // With a failure answer for the info request, the title and tags must stay empty strings.
        backend.answer("/playVideo/playVideoInteracted.php", "{\"success\":\"false\"}");
        // page_type is replaced with favorites; opened from Favourites, the player asks
        // playVideoInteracted with video_id only and sends no page.
        PlayVideoActivity player = play(playIntent("Favorite").putExtra("page_type", "favorites"));
        backend.request("/playVideo/playVideoInteracted.php?video_id=vid1");
        Ui.settle();
        assertEquals("", Ui.text(player, R.id.title));
        assertEquals("", Ui.text(player, R.id.tags));
    }

    @Test
    public void heartShowsTheFavouriteStateThenRemovesAndAddsItAndItsColourFollows() {
        // checkInFavorites answering true marks the video as a favourite from the start, so the
        // first tap must remove it and the second must add it back; the heart's text colour is the
        // only state checked.
        backend.answer("/favorites/checkInFavorites.php", "{\"success\":\"true\"}")
                .answer("/favorites/addToFavorites.php", "{\"success\":\"true\"}")
                .answer("/favorites/removeFromFavorites.php", "{\"success\":\"true\"}");
        PlayVideoActivity player = play(playIntent("Home"));
        TextView heart = player.findViewById(R.id.favorite_icon);
        int favourite = ContextCompat.getColor(player, R.color.favorite);
        // The check's answer has landed before the first tap, so it can't come after a tap's answer and undo it
        assertTrue(Ui.idleUntil(() -> heart.getCurrentTextColor() == favourite));

        // Each tap on the area around the heart sends one request, and the colour must change once
        // its answer arrives.
        player.findViewById(R.id.favorite_layout).performClick();
        backend.request("/favorites/removeFromFavorites.php?video_id=vid1");
        assertTrue(Ui.idleUntil(() -> heart.getCurrentTextColor() != favourite));

        player.findViewById(R.id.favorite_layout).performClick();
        backend.request("/favorites/addToFavorites.php?video_id=vid1");
        assertTrue(Ui.idleUntil(() -> heart.getCurrentTextColor() == favourite));
    }

    @Test
    public void shareSendsTheVideoLinkAndTheStoreLink() throws Exception {
        PlayVideoActivity player = play(playIntent("Home"));
        Ui.installAppFor(player, Intent.ACTION_SEND, "text/plain");

        player.findViewById(R.id.share_layout).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The text must hold the short youtu.be link for vid1 and the store link.
        assertTrue(text, text.contains("http://youtu.be/vid1") && text.contains(player.getString(R.string.play_store_link)));
    }

    @Test
    public void backGoesWhereTheCallingActivitySays() {
        PlayVideoActivity fromHome = play(playIntent("Home"));
        // Opened from Home, back only finishes the player and starts nothing.
        fromHome.onBackPressed();
        assertTrue(fromHome.isFinishing());
        assertNull(shadowOf(fromHome).getNextStartedActivity());

        PlayVideoActivity fromFavorites = play(playIntent("Favorite"));
        // Both the up arrow and the back key are tried: from Favourites or History, the player
        // starts that list screen again and finishes.
        shadowOf(fromFavorites).clickMenuItem(android.R.id.home);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(fromFavorites).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromFavorites.isFinishing());

        PlayVideoActivity fromHistory = play(playIntent("History"));
        fromHistory.onBackPressed();
        assertEquals(HistoryActivity.class.getName(), shadowOf(fromHistory).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromHistory.isFinishing());
    }
}
