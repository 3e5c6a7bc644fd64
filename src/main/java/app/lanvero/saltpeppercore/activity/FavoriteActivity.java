/*
 * Shows the user's favorite videos as a vertical list loaded from the server, and opens
 * PlayVideoActivity for a tapped video, showing a full-screen ad first when one has loaded.
 * setupUi wires the toolbar, list, banner and interstitial ads, a connectivity receiver, a
 * no-internet dialog and a rating prompt, and starts loadFavorites. loadFavorites posts
 * credentials with Volley, then fills videos and the adapter from the JSON reply. onVideoClick is
 * the ActivityListener handed to the adapter through clickListener. It stores the chosen id and
 * page type in fields so the ad callbacks can open the player with them later, and every path to
 * the player finishes this activity.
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

import com.codemybrainsout.ratingdialog.RatingDialog;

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
 * Serves as its own ActivityListener for list taps and as a ConnectivityListener for VolleyQueue.
 */
public class FavoriteActivity extends AppCompatActivity implements ActivityListener, ConnectivityReceiver.ConnectivityListener {

    /**
     * Built once in setupUi and only shown from onVideoClick when there is no connection.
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
     * Starts empty so the size check in loadFavorites works even when the server returns no items.
     * Entries are only appended, never cleared; loadFavorites runs once, from setupUi.
     */
    private List<VideoDetails> videos = new ArrayList<>();

    RelativeLayout container;

    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Set in onVideoClick and read later by the interstitial callbacks, which have no access to
     * the click arguments.
     */
    private String currentVideoId;
    private String pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupUi, because every findViewById call there depends on
        // it.
        setContentView(LayoutIds.favorite);
        setupUi();
    }

    private void setupUi() {
        //initialize the main toolbar
        Toolbar toolbar = findViewById(ViewIds.favorite_toolbar);

        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the title and up arrow are only set when a bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(StringIds.favorites_title));
        }

        recyclerView = findViewById(ViewIds.favorite_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        container = findViewById(ViewIds.favorite_container);

        // Must be assigned before the response handler builds the adapter, which receives this
        // listener.
        clickListener = this;

        emptyText = findViewById(ViewIds.favorite_empty_text);

        // Returns at once; the list and empty text are filled later, when Volley delivers the
        // response on the main thread.
        loadFavorites();


        //load the AdMob ad - banner
        adView = findViewById(ViewIds.favorite_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner becomes visible only after an ad has loaded; until then its visibility is
        // whatever the layout gives it.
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
                        // A null ad makes onVideoClick skip the ad and open the player directly.
                        interstitialAd = null;
                    }
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(TAG, "onAdLoaded");
                        // The callback is attached as soon as the ad arrives, so it is in place
                        // before onVideoClick can call show.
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
                                        // Cleared so a later click cannot try to show the same ad
                                        // again.
                                        interstitialAd = null;
                                        //go to play video activity
                                        Intent intent = new Intent(FavoriteActivity.this, PlayVideoActivity.class);
                                        // Uses the fields saved by onVideoClick, since this
                                        // callback runs after the click handler has returned.
                                        intent.putExtra("current_video_id", currentVideoId);
                                        intent.putExtra("page_type", pageType);
                                        intent.putExtra("calling_activity", "Favorite");
                                        startActivity(intent);
                                        // Finishing removes this screen from the back stack; the
                                        // player learns where it came from only through the
                                        // "Favorite" extra.
                                        finish();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when ad fails to show.
                                        Log.e(TAG, "Ad failed to show fullscreen content.");
                                        // A failed show still leads to the player, so the user
                                        // never gets stuck on the click.
                                        interstitialAd = null;

                                        //go to play video activity
                                        Intent intent = new Intent(FavoriteActivity.this, PlayVideoActivity.class);
                                        intent.putExtra("current_video_id", currentVideoId);
                                        intent.putExtra("page_type", pageType);
                                        intent.putExtra("calling_activity", "Favorite");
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
        // Paired with unregisterReceiver in onDestroy.
        registerConnectivityReceiver();

        //configure an centered title
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleIds.DialogTheme);

        // A custom title view lets the heading be centered and styled, which the plain title of
        // the builder does not allow.
        TextView Title = new TextView(this);
        Title.setText(StringIds.CONNECTION_MESSAGE);
        Title.setGravity(Gravity.CENTER_HORIZONTAL);
        Title.setTextSize(22);
        Title.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        Title.setTextColor(getResources().getColor(ColorIds.TEXT_COLOR));

        // Because setCancelable(false) is set, back and outside taps cannot close the dialog; only
        // its button can.
        builder.setMessage("Please connect to the Internet to proceed to the App")
                .setCustomTitle(Title)
                .setCancelable(false)
                .setPositiveButton("Yes! I am now connected to the internet", new DialogInterface.OnClickListener() {
                    // The handler does nothing. AlertDialog dismisses itself on a button click, so
                    // the button only closes the dialog and does not recheck the connection.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Creating the dialog does not show it. onVideoClick shows it when the device is offline.
        connectionDialog = builder.create();

        //initialize the feedback library
        new RatingDialog.Builder(FavoriteActivity.this)
                .session(2)
                .threshold(3)
                .title("Show us your love with a rating")
                .titleTextColor(ColorIds.ACCENT_COLOR)

                .positiveButtonText("Not right now")
                .negativeButtonText("I don't like you")
                .positiveButtonTextColor(ColorIds.PRIMARY_COLOR)

                .negativeButtonTextColor(ColorIds.PRIMARY_COLOR)

                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .ratingBarColor(ColorIds.BUTTON_COLOR)
                .playstoreUrl(getString(StringIds.feedback_title))
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    // Runs when the rating library's feedback form is submitted, and hands the
                    // typed text to an email app as the message body.
                    @Override
                    public void onFormSubmitted(String feedback) {
                        Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
                        // The message/rfc822 type limits the chooser to apps that send email.
                        feedbackIntent.setType("message/rfc822");
                        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "Suggestions for Improvement");
                        feedbackIntent.putExtra(Intent.EXTRA_TEXT, feedback);
                        // Without this check, startActivity would throw ActivityNotFoundException
                        // on a device with no app that can handle the send.
                        if (feedbackIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(Intent.createChooser(feedbackIntent, "Send mail..."));
                        }
                    }
                }).build()
                .show();
    }

    private void registerConnectivityReceiver() {
        // Both branches register the same CONNECTIVITY_ACTION filter, so the receiver is
        // registered once on every API level.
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
     * Fetches favorites with a POST request, using the credentials from getParams. Success appends
     * parsed items to videos, sets a new adapter and toggles the empty text.
     */
    public void loadFavorites() {

        // The path is appended with no separator, so base_url must already end with one.
        String url = getString(StringIds.baseUrl) + "favorites/getFavorites.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("JSON response-get fav", response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            // Parsing json object response
                            // response will be a json object
                            String success = jsonObj.getString("success");
                            // org.json turns a boolean true into "true" through getString, so both
                            // a string and a boolean flag pass. Any other value skips the list,
                            // but the empty-text check below still runs.
                            if (success.equals("true")) {
                                JSONArray videosList = jsonObj.getJSONArray("videos_list");


                                // looping through All list
                                for (int i = 0; i < videosList.length(); i++) {
                                    JSONObject obj = videosList.getJSONObject(i);

                                    // A missing key throws JSONException and ends the loop. Items
                                    // added before it stay in videos, but the adapter is not set
                                    // and the empty text is not updated. Only title,
                                    // short_description and channel_name pass through StringUtils.decodeText;
                                    // the other fields are stored as received.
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
                                adapter = new VideoAdapter(FavoriteActivity.this, "favorites", clickListener, videos);

                                // set adapter
                                recyclerView.setAdapter(adapter);


                            }

                            //check if there are no videos in the list
                            if (videos.size() == 0) {
                                // On an empty or unsuccessful reply videos stays at size 0, so the
                                // empty text is shown. One parsed item hides it.
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                emptyText.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed; the list and the
                            // empty text keep their previous state.
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged, so the screen stays blank and the empty
                // text is not shown.
                VolleyLog.d("error", "Error: " + error.getMessage());

            }
        }) {

            /**
             * Credentials sent with the request
             */
            @Override
            public HashMap<String, String> getParams() {
                // Volley form-encodes this map as the POST body. It is built again each time the
                // request asks for its body.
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
        // Releases the banner before the activity is torn down.
        adView.destroy();
        super.onDestroy();
        // Matches the registration in setupUi. Every call to onCreate runs setupUi, so the
        // receiver is registered at this point.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Makes the toolbar's up arrow behave like the back button instead of going to a
                // parent activity.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the queue's listener is set to this activity again each time it
        // returns to the foreground.
        super.onResume();
        //register the current activity with the VolleyQueue
        VolleyQueue.getInstance().setConnectivityListener(this);
    }

    @Override
    public void onVideoClick(String videoID, String pageTypeFrom) {
        // Reads the connection state at the moment of the tap; no cached value from
        // onConnectionChanged is used.
        boolean isConnected = ConnectivityReceiver.isConnected();
        currentVideoId = videoID;
        pageType = pageTypeFrom;


        //check network connectivity first
        if (isConnected) {
            if (interstitialAd != null) {
                // Showing the ad does not navigate by itself. The dismiss or fail callback opens
                // the player using currentVideoId and pageType.
                interstitialAd.show(FavoriteActivity.this);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                //go to play video activity
                Intent intent = new Intent(FavoriteActivity.this, PlayVideoActivity.class);
                intent.putExtra("current_video_id", videoID);
                intent.putExtra("page_type", pageTypeFrom);
                intent.putExtra("calling_activity", "Favorite");
                startActivity(intent);
                finish();
            }
        } else {
            // The dialog must be shown before getButton, because the button views do not exist
            // until then.
            connectionDialog.show();
            Button but = connectionDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            but.setTextSize(14);
        }

    }


    /**
     * Empty, so connectivity changes have no effect on this screen; the connection is only checked
     * in onVideoClick.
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
