/*
 * Shows the user's watch history as a vertical list loaded from the server, and opens
 * PlayVideoActivity for a tapped video, with a full-screen ad first when one is ready. setupUi
 * sets up the toolbar, list, banner and interstitial ads, a connectivity receiver and a
 * no-internet dialog, then calls loadHistory. loadHistory posts credentials with Volley and builds
 * the adapter from the JSON reply. onVideoClick, the ActivityListener given to the adapter, saves
 * the video id and page type in fields so the ad callbacks can use them after the ad closes. Each
 * route to the player finishes this activity.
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

import app.adapters.VideoAdapter;
import app.lanvero.saltpeppercore.utils.ConnectivityReceiver;
import app.lanvero.saltpeppercore.utils.VolleyQueue;

import com.google.android.gms.ads.AdView;

import resources.ColorIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.StyleIds;
import resources.ViewIds;

import common.ActivityListener;
import common.ApiConfig;

import model.VideoDetails;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's click listener and as the connectivity listener registered with VolleyQueue.
 */
public class HistoryActivity extends AppCompatActivity implements ActivityListener, ConnectivityReceiver.ConnectivityListener {

    /**
     * Created once in setupUi and shown by onVideoClick only when the device is offline.
     */
    AlertDialog connectionDialog;

    //for recycler views and grids
    RecyclerView recyclerView;

    //Recycler adapters
    VideoAdapter adapter;

    private ActivityListener clickListener;
    private BroadcastReceiver connectivityReceiver;
    TextView emptyText;

    /**
     * Initialized empty so a reply with no items still yields size 0 for the empty-text check.
     * loadHistory only appends to it and runs once, from setupUi.
     */
    private List<VideoDetails> videos = new ArrayList<>();

    RelativeLayout container;

    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Holds the tapped video until an interstitial callback needs it to start the player.
     */
    private String currentVideoId;
    private String pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupUi looks up views, so the layout has to be in place first.
        setContentView(LayoutIds.history);
        setupUi();
    }

    private void setupUi() {
        //initialize the main toolbar
        Toolbar toolbar = findViewById(ViewIds.history_toolbar);

        setSupportActionBar(toolbar);
        // The action bar may be null, so it is only configured when present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(StringIds.history_title));
        }

        recyclerView = findViewById(ViewIds.history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        container = findViewById(ViewIds.history_container);

        // Assigned before loadHistory, whose response handler passes it to the new adapter.
        clickListener = this;
        emptyText = findViewById(ViewIds.history_empty_text);

        // The request is asynchronous; the list appears only when the reply is handled.
        loadHistory();

        //load the AdMob ad - banner
        adView = findViewById(ViewIds.history_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is made visible only once its ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        //load the AdMob ad - interstitial
        InterstitialAd.load(
                this,
                getString(StringIds.AD_UNIT_ID),
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error
                        Log.d(TAG, adError.toString());
                        // With no ad, onVideoClick goes straight to the player.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(TAG, "onAdLoaded");
                        // The callback is attached on load, before any click can show the ad.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        Log.d(TAG, "Ad was clicked.");
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        Log.d(TAG, "Ad dismissed fullscreen content.");
                                        // Cleared so the same ad is not shown twice.
                                        interstitialAd = null;
                                        //go to play video activity
                                        Intent intent = new Intent(HistoryActivity.this, PlayVideoActivity.class);
                                        // The click arguments are gone by the time this runs, so
                                        // the saved fields supply them.
                                        intent.putExtra("current_video_id", currentVideoId);
                                        intent.putExtra("page_type", pageType);
                                        intent.putExtra("calling_activity", "History");
                                        startActivity(intent);
                                        // The history screen leaves the back stack; the player
                                        // receives "History" as calling_activity.
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e(TAG, "Ad failed to show fullscreen content.");
                                        // A failed show still continues to the player.
                                        interstitialAd = null;

                                        //go to play video activity
                                        Intent intent = new Intent(HistoryActivity.this, PlayVideoActivity.class);
                                        intent.putExtra("current_video_id", currentVideoId);
                                        intent.putExtra("page_type", pageType);
                                        intent.putExtra("calling_activity", "History");
                                        startActivity(intent);
                                        finish();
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
                });


        //check connectivity
        connectivityReceiver = new ConnectivityReceiver();
        // Undone by unregisterReceiver in onDestroy.
        registerConnectivityReceiver();

        //configure an centered title
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleIds.DialogTheme);

        // A custom view is used so the title can be centered, enlarged and bolded.
        TextView Title = new TextView(this);
        Title.setText(StringIds.CONNECTION_MESSAGE);
        Title.setGravity(Gravity.CENTER_HORIZONTAL);
        Title.setTextSize(22);
        Title.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        Title.setTextColor(getResources().getColor(ColorIds.TEXT_COLOR));

        // Because the dialog is not cancelable, only its button closes it.
        builder.setMessage("Please connect to the Internet to proceed to the App")
                .setCustomTitle(Title)
                .setCancelable(false)
                .setPositiveButton("Yes! I am now connected to the internet", new DialogInterface.OnClickListener() {
                    // The empty handler leaves AlertDialog's automatic dismissal as the button's
                    // only effect; connectivity is not rechecked.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // The dialog is only built here; it is displayed from onVideoClick.
        connectionDialog = builder.create();
    }

    private void registerConnectivityReceiver() {
        // Each branch registers an identical CONNECTIVITY_ACTION filter, so exactly one
        // registration happens on any API level.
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
     * Requests the history list by POST with the credentials from getParams. On success it appends
     * items to videos, attaches a new adapter and updates the empty text.
     */
    public void loadHistory() {

        // The path is appended with no separator, so base_url must already end with one.
        String url = getString(StringIds.baseUrl) + "history/getHistory.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("JSON resp-get history", response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            // Parsing json object response
                            // response will be a json object
                            String success = jsonObj.getString("success");
                            // getString returns "true" for both a JSON string and a boolean true.
                            // Any other flag skips the list, but the empty text is still updated
                            // below.
                            if (success.equals("true")) {
                                JSONArray videosList = jsonObj.getJSONArray("videos_list");


                                // looping through All list
                                for (int i = 0; i < videosList.length(); i++) {
                                    JSONObject obj = videosList.getJSONObject(i);

                                    // A missing key throws JSONException and stops the loop.
                                    // Earlier items stay in videos, but the adapter and empty text
                                    // are not updated. Only title, short_description and
                                    // channel_name go through StringUtils.decodeText.
                                    VideoDetails videoDetails = new VideoDetails(
                                            obj.getString("video_id"),
                                            obj.getString("time_elapsed"),
                                            StringUtils.decodeText(obj.getString("title")),
                                            StringUtils.decodeText(obj.getString("short_description")),
                                            obj.getString("thumbnail_medium"),
                                            StringUtils.decodeText(obj.getString("channel_name")),
                                            obj.getString("duration"),
                                            obj.getString("views"));


                                    videos.add(videoDetails);

                                }

                                // initialize adapter
                                adapter = new VideoAdapter(HistoryActivity.this, "history", clickListener, videos);

                                // set adapter
                                recyclerView.setAdapter(adapter);


                            }

                            //check if there are no videos in the list
                            if (videos.size() == 0) {
                                // Reached even when success is not "true", so a failed lookup
                                // looks the same as an empty history.
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                emptyText.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only printed, and the screen is left unchanged.
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Request failures are logged only, so the empty text stays hidden.
                VolleyLog.d("error", "Error: " + error.getMessage());

            }
        }) {

            /**
             * Credentials sent with the request
             */
            @Override
            public HashMap<String, String> getParams() {
                // Sent as the form-encoded POST body by Volley.
                HashMap<String, String> params = new HashMap<>();
                params.put("android_ref_id", ApiConfig.ANDROID_REF_ID);
                params.put("token", ApiConfig.TOKEN);
                params.put("secret_key", ApiConfig.SECRET_KEY);
                return params;
            }

        };


        // Adding request to request queue
        VolleyQueue.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy runs.
        adView.destroy();
        super.onDestroy();
        // Balances the registerReceiver call made during setupUi.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts as back.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Puts this activity back in place as the queue's connectivity listener on each return to
        // the foreground.
        super.onResume();
        //register the current activity with the VolleyQueue
        VolleyQueue.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onVideoClick(String videoID, String pageTypeFrom) {
        // The connection state is read when the tap happens.
        boolean isConnected = ConnectivityReceiver.isConnected();
        currentVideoId = videoID;
        pageType = pageTypeFrom;


        //check network connectivity first
        if (isConnected) {
            if (interstitialAd != null) {
                // Navigation is left to the ad's dismiss or fail callback.
                interstitialAd.show(HistoryActivity.this);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                //go to play video activity
                Intent intent = new Intent(HistoryActivity.this, PlayVideoActivity.class);
                intent.putExtra("current_video_id", videoID);
                intent.putExtra("page_type", pageTypeFrom);
                intent.putExtra("calling_activity", "History");
                startActivity(intent);
                finish();
            }
        } else {
            // getButton only returns the button after show, so the order of these calls matters.
            connectionDialog.show();
            Button but = connectionDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            but.setTextSize(14);
        }

    }


    /**
     * Intentionally has no effect; connectivity only matters at click time in onVideoClick.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
