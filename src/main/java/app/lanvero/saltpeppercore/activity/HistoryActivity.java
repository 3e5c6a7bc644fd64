package app.lanvero.saltpeppercore.activity;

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

import models.VideoDetails;

import h1.m_2;
import h1.r_2;
import h1.s_2;

import i1.h_2;

import j2.c_2;
import j2.f_2;
import j2.j_2;
import j2.k_2;

import u2.a_2;
import u2.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the watch history fetched from the server. Tapping an entry opens PlayVideoActivity,
 * sometimes after an interstitial ad, and then this screen closes.
 */
public class HistoryActivity extends AppCompatActivity implements ActivityListener, ConnectivityReceiver.ConnectivityListener {

    AlertDialog connectionDialog;

    //for recycler views and grids
    RecyclerView recyclerView;

    //Recycler adapters
    VideoAdapter adapter;

    private ActivityListener clickListener;
    private BroadcastReceiver connectivityReceiver;
    TextView emptyText;

    /**
     * Only loadHistory fills this list, and it is never cleared, so each call appends. The adapter
     * shares this list instance.
     */
    private List<VideoDetails> videos = new ArrayList<>();

    RelativeLayout container;

    private AdView adView;
    private a_2 interstitialAd;
    /**
     * Saved on each click so the later ad callbacks can still start playback of the chosen video.
     */
    private String currentVideoId;
    private String pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.history);
        setupUi();
    }

    private void setupUi() {
        //initialize the main toolbar
        Toolbar toolbar = findViewById(ViewIds.history_toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(StringIds.history_title));
        }

        recyclerView = findViewById(ViewIds.history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        container = findViewById(ViewIds.history_container);

        clickListener = this;
        emptyText = findViewById(ViewIds.history_empty_text);

        loadHistory();

        //load the AdMob ad - banner
        adView = findViewById(ViewIds.history_ad_view);
        f_2 adRequest = new f_2.a_2().c();
        adView.b(adRequest);
        // The banner becomes visible only from this callback.
        adView.setAdListener(new c_2() {
            @Override
            public void g() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        //load the AdMob ad - interstitial
        a_2.b(
                this,
                getString(StringIds.AD_UNIT_ID),
                new f_2.a_2().c(),
                new b_2() {
                    @Override
                    public void a(k_2 adError) {
                        // Handle the error
                        Log.d("ContentValues", adError.toString());
                        // While this is null, onVideoClick goes straight to the player.
                        interstitialAd = null;
                    }

                    @Override
                    public void b(a_2 ad) {
                        // The field is set before the callbacks are attached, so clicks from now
                        // on wait for one of them.
                        interstitialAd = ad;
                        Log.i("ContentValues", "onAdLoaded");
                        interstitialAd.c(
                                new j_2() {
                                    @Override
                                    public void a() {
                                        // Called when a click is recorded for an ad.
                                        Log.d("ContentValues", "Ad was clicked.");
                                    }

                                    @Override
                                    public void b() {
                                        // Called when ad is dismissed.
                                        Log.d("ContentValues", "Ad dismissed fullscreen content.");
                                        // Playback starts here once the ad closes. Keep the extras
                                        // identical across all three launch paths.
                                        interstitialAd = null;
                                        //go to play video activity
                                        Intent intent = new Intent(HistoryActivity.this, PlayVideoActivity.class);
                                        intent.putExtra("current_video_id", currentVideoId);
                                        intent.putExtra("page_type", pageType);
                                        intent.putExtra("calling_activity", "History");
                                        startActivity(intent);
                                        // finish removes this screen from the back stack, so Back
                                        // from the player skips it.
                                        finish();
                                    }

                                    @Override
                                    public void c(j2.a_2 adError) {
                                        // Called when ad fails to show.
                                        Log.e("ContentValues", "Ad failed to show fullscreen content.");
                                        // If the ad fails to show, the video still opens.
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
                                    public void d() {
                                        // Called when an impression is recorded for an ad.
                                        Log.d("ContentValues", "Ad recorded an impression.");
                                    }

                                    @Override
                                    public void e() {
                                        // Called when ad is shown.
                                        Log.d("ContentValues", "Ad showed fullscreen content.");
                                    }
                                });
                    }
                });


        //check connectivity
        connectivityReceiver = new ConnectivityReceiver();
        registerConnectivityReceiver();

        //configure an centered title
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleIds.DialogTheme);

        TextView Title = new TextView(this);
        Title.setText(StringIds.CONNECTION_MESSAGE);
        Title.setGravity(Gravity.CENTER_HORIZONTAL);
        Title.setTextSize(22);
        Title.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        Title.setTextColor(getResources().getColor(ColorIds.TEXT_COLOR));

        // The dialog cannot be cancelled, and its positive button only dismisses it; the user taps
        // the video again once connected.
        builder.setMessage("Please connect to the Internet to proceed to the App")
                .setCustomTitle(Title)
                .setCancelable(false)
                .setPositiveButton("Yes! I am now connected to the internet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        connectionDialog = builder.create();
    }

    private void registerConnectivityReceiver() {
        // Nothing is registered below API level M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(connectivityReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }

    public void loadHistory() {

        // The path is appended with no separator, so server_url must already end with one.
        String get_channel_url = getString(StringIds.server_url) + "history/getHistory.php";

        // method 1 is a POST request
        h_2 stringRequest = new h_2(1, get_channel_url,
                new m_2.b_2<String>() {

                    @Override
                    public void a(String response) {

                        Log.d("JSON resp-get history", response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            // Parsing json object response
                            // response will be a json object
                            String success = jsonObj.getString("success");
                            // The value is compared as text. Any other value leaves the list and
                            // adapter as they were.
                            if (success.equals("true")) {
                                JSONArray videosList = jsonObj.getJSONArray("videos_list");


                                // looping through All list
                                for (int i = 0; i < videosList.length(); i++) {
                                    JSONObject obj = videosList.getJSONObject(i);

                                    // A missing key throws JSONException and stops the loop.
                                    // Earlier items stay in videos, but the adapter and empty text
                                    // are not updated. Only title, short_description and
                                    // channel_name go through c6.c_2.b.
                                    VideoDetails videoDetails = new VideoDetails(
                                            obj.getString("video_id"),
                                            obj.getString("time_elapsed"),
                                            c6.c_2.b(obj.getString("title")),
                                            c6.c_2.b(obj.getString("short_description")),
                                            obj.getString("thumbnail_medium"),
                                            c6.c_2.b(obj.getString("channel_name")),
                                            obj.getString("duration"),
                                            obj.getString("views"));


                                    videos.add(videoDetails);

                                }

                                // 4. initialize adapter
                                adapter = new VideoAdapter(HistoryActivity.this, "history", clickListener, videos);

                                // 5. set adapter
                                recyclerView.setAdapter(adapter);


                            }

                            //check if there are no videos in the list
                            if (videos.size() == 0) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                emptyText.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }, new m_2.a_2() {

            @Override
            public void a(r_2 error) {
                // Errors are only logged; the list and emptyText stay unchanged.
                s_2.b("error", "Error: " + error.getMessage());

            }
        }) {

            /**
             * Credentials sent with the request
             */
            @Override
            public HashMap<String, String> n() {
                // These values are sent as form fields with every request to this endpoint.
                HashMap<String, String> params = new HashMap<>();
                params.put("android_ref_id", ApiConfig.REF_ID);
                params.put("token", ApiConfig.TOKEN);
                params.put("secret_key", ApiConfig.SECRET_KEY);
                return params;
            }

        };


        // Adding request to request queue
        VolleyQueue.getInstance().add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        adView.a();
        super.onDestroy();
        // The receiver is unregistered after super.onDestroy, pairing the registration in setupUi.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in setupUi acts as Back.
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //register the current activity with the VolleyQueue
        VolleyQueue.getInstance().register(this);
    }

    @Override
    public void onVideoClick(String videoID, String pageTypeFrom) {
        // Connectivity is checked once per click. onConnectionChanged does not update it.
        boolean isConnected = ConnectivityReceiver.isConnected();
        currentVideoId = videoID;
        pageType = pageTypeFrom;


        //check network connectivity first
        if (isConnected) {
            // If an ad is loaded, its callbacks do the navigation. Otherwise the player opens at
            // once.
            if (interstitialAd != null) {
                interstitialAd.e(HistoryActivity.this);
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
            connectionDialog.show();
            // The button exists only after show() has built the dialog, so it must be resized
            // afterwards.
            Button but = connectionDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            but.setTextSize(14);
        }

    }


    /**
     * Connection changes are ignored here; each click checks connectivity instead.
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
