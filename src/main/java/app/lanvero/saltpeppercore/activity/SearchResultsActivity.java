/*
 * Shows the videos that match a search term passed in the "query" extra. onCreate sets the layout
 * and calls initViews, which sets up the toolbar and list and posts the term to the server through
 * Volley. initViews also starts a banner and an interstitial ad load, registers the connectivity
 * receiver and builds the no-internet dialog. The JSON reply is parsed into VideoDetails items and
 * handed to a VideoAdapter. A video tap stores its id, page type and details in fields. It then
 * either shows the interstitial, whose dismiss or show-failure callback opens PlayVideoActivity
 * from those fields, or opens the player directly. Back and the toolbar up arrow both open
 * SearchVideoActivity and finish this screen.
 */
package app.lanvero.saltpeppercore.activity;

import static android.content.ContentValues.TAG;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lanvero.saltpeppercore.utils.ConnectivityReceiver;
import app.lanvero.saltpeppercore.utils.VolleyQueue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.adapters.VideoAdapter;
import common.ApiConfig;
import common.VideoClickListener;
import model.VideoDetails;
import app.lanvero.saltpeppercore.R;
import util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultsActivity extends AppCompatActivity implements VideoClickListener,
        ConnectivityReceiver.ConnectivityListener {

    /**
     * Results list, created empty in the constructor and appended to by the response handler; its
     * size decides whether the no-results label is shown.
     */
    private List<VideoDetails> videos;
    RecyclerView recyclerView;
    VideoAdapter adapter;
    /**
     * Set to this activity in initViews and passed to the adapter, so row taps arrive in
     * onVideoClick.
     */
    private VideoClickListener videoClickListener;
    TextView noResultsView;
    RelativeLayout rootLayout;

    private BroadcastReceiver connectivityReceiver;
    AlertDialog noInternetDialog;
    private AdView adView;
    /**
     * Null until the load callback succeeds, and set back to null after the ad is dismissed, fails
     * to show or fails to load. One loaded ad is therefore shown at most once, and later taps open
     * the player directly because nothing reloads it.
     */
    private InterstitialAd interstitialAd;
    /**
     * currentVideoId, pageType and videoDetails carry the tapped video across the interstitial:
     * onVideoClick writes them before show() and the ad callbacks read them to build the player
     * intent.
     */
    private String currentVideoId;
    String query;
    private VideoDetails videoDetails;
    private String pageType;

    public SearchResultsActivity() {
        videos = new ArrayList<>();
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     */
    private void initViews() {
        Toolbar resultsToolbar = findViewById(R.id.resultsToolbar);
        setSupportActionBar(resultsToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.searchResultsTitle));
        }
        // getExtras() returns null when the intent has no extras, so this screen must be started
        // with an intent that carries the "query" extra.
        query = getIntent().getExtras().getString("query");
        recyclerView = findViewById(R.id.resultsRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        rootLayout = findViewById(R.id.rootLayout);
        videoClickListener = this;
        noResultsView = findViewById(R.id.noResultsView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The request is queued before the ads load; if the URL cannot be built, the exception is
        // only printed and the list is never filled.
        try {
            fetchSearchResults(query);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        adView = findViewById(R.id.resultsAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner becomes visible only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequestVideo = new AdRequest.Builder().build();

        // The load is asynchronous; a tap that arrives before it completes finds interstitialAd
        // null and opens the player without an ad.
        InterstitialAd.load(this,getString(R.string.interstitial_ad_unit_id), adRequestVideo,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(TAG, "onAdLoaded");
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d(TAG, "Ad dismissed fullscreen content.");
                                // Cleared before navigating so the same ad object is not shown
                                // again on a later tap.
                                interstitialAd = null;

                                Intent playIntent = new Intent(SearchResultsActivity.this,
                                        PlayVideoActivity.class);
                                playIntent.putExtra("current_video_id",
                                        currentVideoId);
                                playIntent.putExtra("page_type", pageType);
                                playIntent.putExtra("calling_activity",
                                        "Search Results");
                                playIntent.putExtra("video_details", videoDetails);
                                startActivity(playIntent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                // On a show failure the user is still sent to the tapped video
                                // with the same extras as the dismiss path.
                                interstitialAd = null;
                                Intent playIntent = new Intent(SearchResultsActivity.this,
                                        PlayVideoActivity.class);
                                playIntent.putExtra("current_video_id",
                                        currentVideoId);
                                playIntent.putExtra("page_type", pageType);
                                playIntent.putExtra("calling_activity",
                                        "Search Results");
                                playIntent.putExtra("video_details", videoDetails);
                                startActivity(playIntent);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d(TAG, "Ad showed fullscreen content.");
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d(TAG, "Ad recorded an impression.");
                            }

                            @Override
                            public void onAdClicked() {
                                // Called when ad is clicked.
                                Log.d(TAG, "Ad was clicked.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        // With no ad, onVideoClick takes the direct-launch branch.
                        interstitialAd = null;
                    }
                });

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        connectivityReceiver = new ConnectivityReceiver();
        // register for network intent broadcasts
        registerConnectivityReceiver();

        // Built once and reused by every offline tap. setCancelable(false) stops back presses and
        // outside touches from closing it, so only the button does.
        AlertDialog.Builder notConnectedbuilder = new AlertDialog.Builder(this,
                R.style.NoInternetAlert);
        TextView titleView = new TextView(this);
        titleView.setText(R.string.no_internet_message);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(22);
        titleView.setTypeface(Typeface.create("sans-serif-condensed",
                Typeface.BOLD));
        titleView.setTextColor(getResources().getColor(R.color.dialogFont));
        notConnectedbuilder.setMessage("Please connect to the Internet to proceed to the App")
                .setCustomTitle(titleView)
                .setCancelable(false)
                .setPositiveButton("Yes! I am now connected to the internet", new DialogInterface.OnClickListener() {
                    // The listener does nothing; the button closes the dialog by AlertDialog's
                    // default behaviour, and the user retries by tapping a video again.
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });

        noInternetDialog = notConnectedbuilder.create();
    }

    /**
     * Whichever branch matches the device's SDK level, the same receiver is registered once for
     * CONNECTIVITY_ACTION broadcasts.
     */
    private void registerConnectivityReceiver(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * No action on change; connectivity is read at tap time through
     * ConnectivityReceiver.isConnected() instead.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
    }

    /**
     * The parameters are copied into fields before anything else, because the interstitial path
     * launches the player later from its callbacks, not from here.
     */
    @Override
    public void onVideoClick(String videoId, String pageType, VideoDetails videoDetails) {
        boolean isConnected = ConnectivityReceiver.isConnected();
        currentVideoId = videoId;
        this.pageType = pageType;
        this.videoDetails = videoDetails;
        if(isConnected){
            //Launch PlayVideoActivity for current page
            if (interstitialAd != null) {
                // Show the interstitial.
                interstitialAd.show(SearchResultsActivity.this);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                Intent playIntent = new Intent(SearchResultsActivity.this,
                        PlayVideoActivity.class);
                playIntent.putExtra("current_video_id",
                        currentVideoId);
                playIntent.putExtra("page_type", pageType);
                playIntent.putExtra("calling_activity", "Search Results");
                playIntent.putExtra("video_details", videoDetails);
                startActivity(playIntent);
            }
        }else{
            // getButton returns null until the dialog has been shown, so show() must come before
            // the text size is set.
            noInternetDialog.show();

            Button positiveButton = noInternetDialog.getButton(
                    AlertDialog.BUTTON_POSITIVE
            );
            positiveButton.setTextSize(14);
        }
    }

    /**
     * Builds base_url + "search/getSearchResults.php?search_term=" + the encoded term, then
     * replaces any space left in the string with '+'. A leftover "chicken curry" therefore becomes
     * "chicken+curry". The request is a POST with the term in the query string and the ApiConfig
     * values sent as form parameters by getParams.
     */
    public void fetchSearchResults(String query) throws MalformedURLException {
        String url = getString(R.string.base_url)+"search/getSearchResults.php?search_term="+
                StringUtils.urlEncode(query);
        String urlAddedPlus = url.replaceAll(" ","+");
        // Parsing into a URL throws MalformedURLException when base_url does not form a valid URL,
        // for example one without a protocol.
        URL urlObj = new URL(urlAddedPlus);
        Log.d("Search res url", urlObj.toString());
        StringRequest resultRequest = new StringRequest(Request.Method.POST,
                urlObj.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("JSON response-srch res", response);
                try {
                    // A missing key or malformed JSON throws JSONException, which is only printed.
                    // Videos parsed before the failure stay in the list but no adapter is set and
                    // the label is not updated.
                    JSONObject jsonObject = new JSONObject(response);

                    String success = jsonObject.getString("success");
                    // success is compared as the string "true"; any other value skips parsing and
                    // goes straight to the empty-list check.
                    if(success.equals("true")){
                        JSONArray videoList = jsonObject.getJSONArray("videos_list");
                        for(int i = 0; i < videoList.length();i++) {
                            JSONObject jsonObj = videoList.getJSONObject(i);

                            String cleanedText = StringUtils.decodeText(jsonObj.getString("tags"));
                            // Tags are split on commas and rejoined with " , ", so "spicy,veg"
                            // becomes "spicy , veg". A single tag gets no separator, and an empty
                            // string yields one empty element, giving "".
                            String[] tags = cleanedText.split(",");
                            StringBuilder stringBuilder = new StringBuilder();
                            for(int j = 0; j < tags.length; j++){
                                stringBuilder.append(tags[j]);
                                if(j != tags.length-1)
                                    stringBuilder.append(" , ");
                            }
                            String tagsText = stringBuilder.toString();
                            // Arguments are positional and must follow the VideoDetails
                            // constructor's parameter order.
                            VideoDetails video = new VideoDetails(
                                    jsonObj.getString("video_id"),
                                    jsonObj.getString("time_elapsed"),
                                    StringUtils.decodeText(jsonObj.getString("title")),
                                    StringUtils.decodeText(jsonObj.getString("short_description")),
                                    jsonObj.getString("thumbnail_medium"),
                                    StringUtils.decodeText(jsonObj.getString("channel_name")),
                                    jsonObj.getString("duration"),
                                    jsonObj.getString("views"),
                                    StringUtils.decodeText(jsonObj.getString("long_description")),
                                    tagsText);
                            // adding Video to videos array
                            videos.add(video);
                        }
                        // A new adapter is created on every successful response, wrapping the same
                        // videos list.
                        adapter = new VideoAdapter(SearchResultsActivity.this,
                                "search", videoClickListener,
                                videos);
                        recyclerView.setAdapter(adapter);
                    }
                    // Also shows the label when success was not "true", because the list then
                    // stays empty.
                    if(videos.size() == 0){
                        noResultsView.setVisibility(View.VISIBLE);
                    }else{
                        noResultsView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },

        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and server errors are only logged; the list and label keep their current
                // state.
                VolleyLog.d("error", "Error: " + volleyError.getMessage());
            }
        })
        {
            // Supplies the POST form body; Volley calls this when it encodes the request.
            @Override
            public HashMap getParams() {
                HashMap MyData = new HashMap();
                MyData.put("android_ref_id", ApiConfig.ANDROID_REF_ID);
                MyData.put("token", ApiConfig.TOKEN);
                MyData.put("secret_key", ApiConfig.SECRET_KEY);

                return MyData;
            }
        };

        // Adding our request to the queue
        VolleyQueue.getInstance().addToRequestQueue(resultRequest);
    }

    /**
     * Opens a new SearchVideoActivity instead of returning to a back-stack entry, since
     * SearchVideoActivity finishes itself when it launches this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,
                SearchVideoActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        initViews();
    }

    /**
     * unregisterReceiver requires the registration made in initViews; unregistering a receiver
     * that was never registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar up arrow uses the same path as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registers this activity with VolleyQueue as the connectivity listener on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        VolleyQueue.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
