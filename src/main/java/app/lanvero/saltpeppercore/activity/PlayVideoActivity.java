/*
 * Plays one video and shows its details. The YouTube player loads the id from the launching
 * Intent, and the text views are filled either from a server request or, for search results, from
 * a serialized VideoDetails extra. On start the activity also posts the view to the history
 * endpoint and asks the server whether the video is a favorite; the favorite button then switches
 * between add and remove requests according to favoriteState. Each server call is a Volley POST
 * with the video id in the query string and the ApiConfig credentials as form params. Leaving the
 * screen goes through onBackPressed, which shows a preloaded interstitial if one is ready and
 * otherwise navigates at once to Favorite, History or the previous screen, depending on the
 * calling_activity extra.
 */
package app.lanvero.saltpeppercore.activity;

import static android.content.ContentValues.TAG;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.lanvero.saltpeppercore.utils.VolleyQueue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import app.lanvero.saltpeppercore.R;

import util.StringUtils;
import common.ApiConfig;
import util.FontUtils;
import model.VideoDetails;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the share and favorite layouts itself; onClick dispatches by view id.
 */
public class PlayVideoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The player's onReady callback reads videoId whenever it runs, so it sees whatever value has
     * been assigned by then.
     */
    private String videoId = "", pageType = "";

    private LinearLayout favoriteLayout, shareLayout;
    private RelativeLayout contentLayout;
    private TextView titleView, viewsView, timeView, channelView, descriptionView, tagsView;
    private TextView shareIcon, favoriteIcon;
    /**
     * 0 means not a favorite and 1 means a favorite. It is set from the server's replies in
     * checkFavorite, addToFavorites and removeFromFavorites, and onClick reads it to pick the next
     * request, so a click before checkFavorite answers sends an add.
     */
    private int favoriteState = 0;
    private InterstitialAd mInterstitialAd;
    /**
     * Set from the calling_activity extra in onBackPressed before the ad is shown; the ad
     * callbacks read it to decide where to go. Only Favorite, History and Home have matching
     * branches in those callbacks.
     */
    private String callingActivity;
    VideoDetails videoDetails;

    /**
     * Views are looked up before the page-type branch because showVideoDetails writes to them
     * immediately and loadVideoInfo's response writes to them later.
     */
    private void initViews(){
        Toolbar toolbar = findViewById(R.id.play_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.play_title));
        }

        YouTubePlayerView youTubePlayerView = findViewById(R.id.player_view);
        // As a lifecycle observer, the player view follows this activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            // Starts the current video from the beginning once the player is available
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // Starts playback at 0 seconds.
                youTubePlayer.loadVideo(videoId, 0.0F);
            }
        });

        contentLayout = findViewById(R.id.content_layout);
        contentLayout.setVisibility(View.VISIBLE);

        favoriteLayout = findViewById(R.id.favorite_layout);
        shareIcon = findViewById(R.id.share_icon);
        shareLayout = findViewById(R.id.share_layout);
        favoriteIcon = findViewById(R.id.favorite_icon);

        shareIcon.setTypeface(FontUtils.getTypeface(this, "fonts/fontawesome-webfont.ttf"));
        favoriteIcon.setTypeface(FontUtils.getTypeface(this, "fonts/fontawesome-webfont.ttf"));

        titleView = findViewById(R.id.title);
        viewsView = findViewById(R.id.views);
        timeView = findViewById(R.id.time);
        channelView = findViewById(R.id.channel);
        descriptionView = findViewById(R.id.description);
        tagsView = findViewById(R.id.tags);

        videoId = getIntent().getExtras().getString("current_video_id");

        pageType = getIntent().getExtras().getString("page_type");

        // The three known page types use the normal info request (mode 0). Search results carry
        // their details in the Intent and need no request. Any other value uses the interacted
        // request (mode 1). For example, pageType "search" calls showVideoDetails, while an
        // unrecognised value goes to loadVideoInfo(1). The page_type extra must be present, or the
        // first equals throws.
        if(pageType.equals(ApiConfig.PAGE_TYPE_1) || pageType.equals(ApiConfig.PAGE_TYPE_2) || pageType.equals(ApiConfig.PAGE_TYPE_3)){
            loadVideoInfo(0);
        } else if(pageType.equals("search")){
            showVideoDetails();
        } else {
            loadVideoInfo(1);
        }

        //Load Interstitial Ad
        AdRequest adRequestVideo = new AdRequest.Builder().build();

        // Loaded asynchronously each time the screen opens; it is shown only on leaving, from
        // onBackPressed.
        InterstitialAd.load(this,getString(R.string.interstitial_ad_unit_id), adRequestVideo,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d(TAG, "Ad was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                // Favorite and History open a fresh activity and finish this one,
                                // so the user lands on that list rather than on whatever is below
                                // in the back stack.
                                if(callingActivity.equals("Favorite")){
                                mInterstitialAd = null;
                                Intent i = new Intent(PlayVideoActivity.this, FavoriteActivity.class);
                                startActivity(i);
                                finish();
                                } else if(callingActivity.equals("History")){
                                    mInterstitialAd = null;
                                    Intent i = new Intent(PlayVideoActivity.this, HistoryActivity.class);
                                    startActivity(i);
                                    finish();
                                } else if(callingActivity.equals("Home")){
                                    mInterstitialAd = null;
                                    // Calling the superclass directly skips the overridden
                                    // onBackPressed, which would otherwise try to show the same ad
                                    // again.
                                    PlayVideoActivity.super.onBackPressed();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                // Same routing as on dismiss, so a failed show still leaves the
                                // screen.
                                if(callingActivity.equals("Favorite")){
                                    mInterstitialAd = null;
                                    Intent i = new Intent(PlayVideoActivity.this, FavoriteActivity.class);
                                    startActivity(i);
                                    finish();
                                } else if(callingActivity.equals("History")){
                                    mInterstitialAd = null;
                                    Intent i = new Intent(PlayVideoActivity.this, HistoryActivity.class);
                                    startActivity(i);
                                    finish();
                                } else if(callingActivity.equals("Home")){
                                    mInterstitialAd = null;
                                    PlayVideoActivity.super.onBackPressed();
                                }
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d(TAG, "Ad showed fullscreen content.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        // A null reference makes onBackPressed navigate immediately without an ad.
                        mInterstitialAd = null;
                    }
                });

        // Both requests run alongside the info request; checkFavorite's reply sets the icon colour
        // and favoriteState.
        addToHistory();
        checkFavorite();

        shareLayout.setOnClickListener(this);
        favoriteLayout.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        // The Intent must carry calling_activity, or equals throws below. If an ad is loaded,
        // showing it defers navigation to its dismiss or fail callbacks. Otherwise, Favorite and
        // History start their activities and finish this one, and any other value takes the
        // default back behaviour.
        callingActivity = getIntent().getExtras().getString("calling_activity");
        if(callingActivity.equals("Favorite")){

        // Show the ad if it's ready, otherwise go straight back.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(PlayVideoActivity.this);
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
                Intent i = new Intent(PlayVideoActivity.this, FavoriteActivity.class);
                startActivity(i);
                finish();
        }
        callingActivity = "Favorite";
        }
        else if(callingActivity.equals("History")){
            if (mInterstitialAd != null) {
                mInterstitialAd.show(PlayVideoActivity.this);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                Intent i = new Intent(PlayVideoActivity.this, HistoryActivity.class);
                startActivity(i);
                finish();
            }
            callingActivity = "History";
        }

        else{
            // Show the ad if it's ready, otherwise go straight back.
            if (mInterstitialAd != null) {
                mInterstitialAd.show(PlayVideoActivity.this);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                super.onBackPressed();
            }
            // Overwriting the stored value with Home after show returns means the ad callbacks,
            // which run later, find a matching branch even when the extra held some other value.
            callingActivity = "Home";
        }
    }

    @Override
    public void onClick(View view) {
        // Favorite clicks toggle on favoriteState: 0 sends an add request and 1 sends a remove.
        // The state changes only when the server replies with success "true", so repeated clicks
        // before a reply repeat the same request.
        if (view.getId() == R.id.share_layout) {
            shareVideo();
        } else if (view.getId() == R.id.favorite_layout) {

            if (favoriteState == 0) {
                addToFavorites();
            } else if (favoriteState == 1) {
                removeFromFavorites();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as the back button, including the
        // interstitial.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void addToHistory() {

        // The response is only logged; nothing on screen depends on this request.
        String url = getString(R.string.base_url) + "history/addToViewedHistory.php?video_id=" + videoId;

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("JSON resp-add history", response);

                        JSONObject jsonRootObject = null;
                        try {
                            jsonRootObject = new JSONObject(response);
                            // getString throws JSONException if success is missing, which the
                            // catch logs; success is compared as the string "true", not as a
                            // boolean.
                            String success = jsonRootObject.getString("success");


                            if (success.equals("true")) {
                                Log.d("Success", "Added to History");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("error", "Error: " + error.getMessage());
            }
        }) {

            // Credentials sent along with the request
            @Override
            public HashMap getParams() {
                // Volley sends these as form params in the POST body, while the video id travels
                // in the URL query string.
                HashMap params = new HashMap();
                params.put("android_ref_id", ApiConfig.ANDROID_REF_ID);
                params.put("token", ApiConfig.TOKEN);
                params.put("secret_key", ApiConfig.SECRET_KEY);

                return params;
            }

        };

        VolleyQueue.getInstance().addToRequestQueue(request);

    }


    /**
     * Sets favoriteState and the icon colour from the reply: success "true" marks the video as a
     * favorite, and any other value clears it. A network error or unparseable reply leaves both at
     * their defaults, 0 and the layout's colour.
     */
    public void checkFavorite() {

        String url = getString(R.string.base_url) + "favorites/checkInFavorites.php?video_id=" + videoId;

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("JSON resp-check in fav", response);

                        JSONObject jsonRootObject = null;
                        try {
                            jsonRootObject = new JSONObject(response);
                            String success = jsonRootObject.getString("success");


                            if (success.equals("true")) {
                                favoriteState = 1;
                                favoriteIcon.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.favorite));
                            } else {
                                favoriteState = 0;

                                favoriteIcon.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.tab_indicator_text));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("error", "Error: " + error.getMessage());
            }
        }) {

            // Credentials sent along with the request
            @Override
            public HashMap getParams() {
                // Same credential params as every other request in this class.
                HashMap params = new HashMap();
                params.put("android_ref_id", ApiConfig.ANDROID_REF_ID);
                params.put("token", ApiConfig.TOKEN);
                params.put("secret_key", ApiConfig.SECRET_KEY);

                return params;
            }

        };
        VolleyQueue.getInstance().addToRequestQueue(request);
    }


    /**
     * Unlike checkFavorite, only a success "true" reply changes anything; any other reply leaves
     * favoriteState at 0 and the icon colour as it was.
     */
    public void addToFavorites() {

        String url = getString(R.string.base_url) + "favorites/addToFavorites.php?video_id=" + videoId;

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("JSON resp-add to fav", response);

                        JSONObject jsonRootObject = null;
                        try {
                            jsonRootObject = new JSONObject(response);
                            String success = jsonRootObject.getString("success");


                            if (success.equals("true")) {
                                favoriteState = 1;
                                favoriteIcon.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.favorite));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("error", "Error: " + error.getMessage());
            }
        }) {

            // Credentials sent along with the request
            @Override
            public HashMap getParams() {
                HashMap params = new HashMap();
                params.put("android_ref_id", ApiConfig.ANDROID_REF_ID);
                params.put("token", ApiConfig.TOKEN);
                params.put("secret_key", ApiConfig.SECRET_KEY);

                return params;
            }

        };
        VolleyQueue.getInstance().addToRequestQueue(request);
    }

    /**
     * Mirror of addToFavorites: success "true" resets favoriteState to 0 and the icon to the
     * default tab text colour, and any other reply changes nothing.
     */
    public void removeFromFavorites() {

        String url = getString(R.string.base_url) + "favorites/removeFromFavorites.php?video_id=" + videoId;

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("JSON resp-remov frm fav", response);

                        JSONObject jsonRootObject = null;
                        try {
                            jsonRootObject = new JSONObject(response);
                            String success = jsonRootObject.getString("success");


                            if (success.equals("true")) {
                                favoriteState = 0;

                                favoriteIcon.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.tab_indicator_text));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("error", "Error: " + error.getMessage());
            }
        }) {

            // Credentials sent along with the request
            @Override
            public HashMap getParams() {
                HashMap params = new HashMap();
                params.put("android_ref_id", ApiConfig.ANDROID_REF_ID);
                params.put("token", ApiConfig.TOKEN);
                params.put("secret_key", ApiConfig.SECRET_KEY);

                return params;
            }

        };

        VolleyQueue.getInstance().addToRequestQueue(request);
    }

    /**
     * playMode 0 requests playVideoNormal with both page type and id, and 1 requests
     * playVideoInteracted with only the id. Any other mode leaves the URL empty; the callers in
     * initViews pass only 0 or 1.
     */
    public void loadVideoInfo(final int playMode) {

        //Requesting video info from the server
        String url = getString(R.string.base_url);

        if(playMode == 0){
            //Request for PLAY VIDEO NORMAL
            url =  url + "playVideo/playVideoNormal.php?page=" + pageType + "&video_id=" + videoId;
        } else if (playMode == 1){
            //Request for PLAY VIDEO INTERACTED
            url =  url + "playVideo/playVideoInteracted.php?video_id=" + videoId;
        } else {
            url = "";
        }

        Log.d("play vid url",url);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("JSON response-show vid", response);

                        JSONObject jsonRootObject = null;
                        try {
                            jsonRootObject = new JSONObject(response);
                            String success = jsonRootObject.getString("success");

                            // Views update only when success is the string "true"; otherwise the
                            // text views keep their layout content.
                            if (success.equals("true")) {
                            //Get the object that holds the video info
                            JSONObject jsonObject = jsonRootObject.getJSONObject("video_info");

                            if (jsonObject != null) {

                                //Get the cleaned String values from the JsonObject using the key mentioned
                                String title = StringUtils.decodeText(jsonObject.getString("title"));
                                // Views and time are shown raw with fixed wording added, while
                                // title, description, channel and tags go through
                                // StringUtils.decodeText.
                                String views = jsonObject.getString("views") + " views";
                                String timeElapsed = "Published " + jsonObject.getString("time_elapsed");
                                String longDescription = StringUtils.decodeText(jsonObject.getString("long_description"));
                                String channel = StringUtils.decodeText(jsonObject.getString("channel_name"));
                                String tags = StringUtils.decodeText(jsonObject.getString("tags"));

                                // Rejoins the comma-separated tags with " , " between items and
                                // nothing after the last. For example, "a,b,c" splits into three
                                // parts and becomes "a , b , c". A string with no comma stays as
                                // it is, and since split drops trailing empty parts, "a,b,"
                                // becomes "a , b".
                                String arr[] =tags.split(",");
                                StringBuilder tagText= new StringBuilder();
                                for (int i = 0; i < arr.length; ++i)
                                {
                                    tagText.append(arr[i]);
                                    if(i != arr.length - 1){
                                        tagText.append(" , ");
                                    }
                                }
                                tags = tagText.toString();


                                //Setting the text
                                titleView.setText(title);
                                viewsView.setText(views);
                                timeView.setText(timeElapsed);
                                descriptionView.setText(longDescription);
                                channelView.setText(channel);
                                tagsView.setText(tags);

                            }
                            }

                        } catch (JSONException e) {
                            // Any missing key throws before the first setText, so the screen shows
                            // either all the fields from this reply or none of them.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("error","Error: " + error.getMessage());
            }
        }) {

            // Credentials sent along with the request
            @Override
            public HashMap getParams() {
                HashMap params = new HashMap();
                params.put("android_ref_id", ApiConfig.ANDROID_REF_ID);
                params.put("token", ApiConfig.TOKEN);
                params.put("secret_key", ApiConfig.SECRET_KEY);

                return params;
            }

        };
        VolleyQueue.getInstance().addToRequestQueue(request);
    }

    /**
     * The share text combines the video id, the app name and the store link from resources. The
     * chooser starts only if some app can handle ACTION_SEND with text/plain; otherwise the click
     * does nothing.
     */
    private void shareVideo() {
        onPause();
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT,"http://youtu.be/" + videoId + " - Shared via "+ getString(R.string.app_name) +" App\n" + "Download from Google Play: " + getString(R.string.play_store_link));
        i.setType("text/plain");
        if (i.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(i, "Share via"));
        }
    }

    /**
     * Used for search results. The caller must put a VideoDetails under video_details, or the
     * first getter call throws on null. Values are shown as stored, without the suffixes and
     * decoding that loadVideoInfo applies.
     */
    public void showVideoDetails(){
        Intent intent = getIntent();
        videoDetails = (VideoDetails) intent.getSerializableExtra("video_details");

        titleView.setText(videoDetails.getTitle());
        viewsView.setText(videoDetails.getViews());
        timeView.setText(videoDetails.getTimeElapsed());
        descriptionView.setText(videoDetails.getLongDescription());
        channelView.setText(videoDetails.getChannel());
        tagsView.setText(videoDetails.getTags());

    }
}
