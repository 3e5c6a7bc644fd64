/*
 * Search entry screen: lists past search terms fetched from the server and offers a search box in
 * the toolbar. A tapped term (onSearchTermClick) or a typed submission is recorded with
 * addToSearchHistory. The app then opens SearchResultsActivity with the term in the "query" extra
 * and finishes this activity. Only the tapped-term path can show an interstitial first; its
 * dismiss or show-failure callback does the launch using the query field stored before show().
 * Offline, both paths show the same no-internet dialog. onPrepareOptionsMenu expands the search
 * box, and collapsing it finishes the screen.
 */
package app.lanvero.saltpeppercore.activity;

import static android.content.ContentValues.TAG;

import app.adapters.SearchTermsAdapter;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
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

import common.ApiConfig;
import common.SearchTermClickListener;
import model.SearchTerm;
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

public class SearchVideoActivity extends AppCompatActivity implements SearchTermClickListener,
        ConnectivityReceiver.ConnectivityListener {

    /**
     * Set to this activity in onCreate and passed to the adapter, so row taps arrive in
     * onSearchTermClick.
     */
    private SearchTermClickListener searchTermClickListener;

    /**
     * Created in onCreate before fetchSearchTerms runs, so the response handler has a list to
     * append to.
     */
    List<SearchTerm> searchTerms;
    RecyclerView recyclerView;
    SearchTermsAdapter adapter;
    /**
     * Sent as the start and end query parameters, giving "start=1&end=50"; nothing here changes
     * them.
     */
    private int startIndex = 1;
    private int endIndex = 50;
    TextView noResultsView;

    private BroadcastReceiver connectivityReceiver;
    AlertDialog noInternetDialog;
    private AdView adView;
    /**
     * Null until a load succeeds and reset to null after dismissal, show failure or load failure,
     * so one ad is shown at most once and later taps launch directly.
     */
    private InterstitialAd interstitialAd;
    /**
     * Last tapped term, written before show() so the ad callbacks can pass it to the results
     * screen.
     */
    private String query;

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
     * No action on change; connectivity is checked when a term is tapped or submitted.
     */
    @Override
    public void onConnectionChanged(boolean isConnected) {
    }

    /**
     * Checks connectivity once, stores the term, queues the history request and then shows the ad
     * or launches the results screen.
     */
    @Override
    public void onSearchTermClick(String searchTerm) {
        boolean isConnected = ConnectivityReceiver.isConnected();
        query = searchTerm;
        if(isConnected){
            try {
                // The history request is queued asynchronously; navigation does not wait for its
                // reply. A bad URL is only printed and navigation still happens.
                addToSearchHistory(searchTerm);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            //do interstitial
            if (interstitialAd != null) {
                // Show the interstitial.
                interstitialAd.show(SearchVideoActivity.this);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                Intent intent = new Intent(SearchVideoActivity.this,
                        SearchResultsActivity.class);
                intent.putExtra("query", query);
                startActivity(intent);
                // Finishing here means the back button on the results screen reaches search only
                // through the new SearchVideoActivity it starts.
                finish();
            }
        }else{
            noInternetDialog.show();

            Button positiveButton = noInternetDialog.getButton(
                    AlertDialog.BUTTON_POSITIVE
            );
            // getButton returns null until the dialog has been shown, so show() must come first.
            positiveButton.setTextSize(14);
        }
    }

    /**
     * Requests base_url + "search/getSearchedTerms.php?start=1&end=50" by POST, with the ApiConfig
     * values as form parameters from getParams.
     */
    public void fetchSearchTerms() {
        String url = getString(R.string.base_url)+"search/getSearchedTerms.php?start="+startIndex+
                "&end="+endIndex;
        Log.d("Search term url", url);
        StringRequest termsRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("JSON resp-search terms", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String success = jsonObject.getString("success");
                    // success is compared as the string "true"; any other value leaves the list
                    // empty and falls through to the label check.
                    if(success.equals("true")){
                        JSONArray searchTermsList = jsonObject.getJSONArray("search_terms_list");
                        for(int i = 0; i < searchTermsList.length();i++) {
                            SearchTerm searchTerm = new SearchTerm();
                            JSONObject jsonObj = searchTermsList.getJSONObject(i);
                            searchTerm.setSearchId(jsonObj.getString("search_id"));
                            // Only search_id and the decoded search_term are kept from each entry.
                            searchTerm.setSearchTerm(StringUtils.decodeText(jsonObj.getString("search_term")));
                            // adding the term to the search terms list
                            searchTerms.add(searchTerm);
                        }
                        // A new adapter is created on each successful response, wrapping the same
                        // searchTerms list.
                        adapter = new SearchTermsAdapter(SearchVideoActivity.this,
                                "search", searchTermClickListener,
                                searchTerms);
                        recyclerView.setAdapter(adapter);
                    }
                    // Also covers a failed or non-"true" reply, because nothing has been added to
                    // the list then.
                    if(searchTerms.size() == 0){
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
                // Errors are only logged; the screen keeps its current contents.
                VolleyLog.d("error", "Error: " + volleyError.getMessage());
            }
        })
        {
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
        VolleyQueue.getInstance().addToRequestQueue(termsRequest);
    }

    /**
     * Builds base_url + "search/addToSearchHistory.php?search_term=" + the encoded term and
     * replaces any remaining space with '+'. It then POSTs the request with the ApiConfig form
     * parameters. The reply is only logged, so a failure here does not affect navigation.
     */
    public void addToSearchHistory(String searchTerm) throws MalformedURLException {
        String url = getString(R.string.base_url)+"search/addToSearchHistory.php?search_term="+
                StringUtils.urlEncode(searchTerm);
        String convertedUrl = url.replaceAll(" ","+");
        // Throws MalformedURLException when base_url does not form a valid URL; both callers catch
        // it and continue to the results screen.
        URL urlObj = new URL(convertedUrl);
        StringRequest addTermRequest = new StringRequest(Request.Method.POST,
                urlObj.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("JSON res-add srch terms", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String success = jsonObject.getString("success");
                    // A reply whose success is not "true" is ignored without any message.
                    if(success.equals("true")){
                        Log.d("Success", "Added to search terms");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },

        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyLog.d("error", "Error: " + volleyError.getMessage());
            }
        })
        {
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
        VolleyQueue.getInstance().addToRequestQueue(addTermRequest);
    }

    /**
     * setContentView must come first because every findViewById here depends on the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_videos);

        Toolbar searchToolbar = findViewById(R.id.searchToolbar);
        setSupportActionBar(searchToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        recyclerView = findViewById(R.id.searchTermsRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Must exist before fetchSearchTerms, whose response handler appends to it.
        searchTerms = new ArrayList<>();
        noResultsView = findViewById(R.id.noSearchTermsView);
        searchTermClickListener = this;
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

        // The terms request is queued before the ad loads start.
        fetchSearchTerms();

        adView = findViewById(R.id.searchAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner becomes visible only after an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
            }
        });

        AdRequest adRequestVideo = new AdRequest.Builder().build();

        // The load is asynchronous; a term tapped before it finishes finds interstitialAd null and
        // opens the results directly.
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
                                // Cleared before navigating so the same ad is not shown again; the
                                // query stored by onSearchTermClick is passed on.
                                interstitialAd = null;

                                Intent intent = new Intent(SearchVideoActivity.this,
                                        SearchResultsActivity.class);
                                intent.putExtra("query", query);
                                startActivity(intent);
                                finish();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                // On a show failure the user still reaches the results for the
                                // tapped term.
                                interstitialAd = null;

                                Intent intent = new Intent(SearchVideoActivity.this,
                                        SearchResultsActivity.class);
                                intent.putExtra("query", query);
                                startActivity(intent);
                                finish();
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
                        // With no ad, onSearchTermClick takes the direct-launch branch.
                        interstitialAd = null;
                    }
                });

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        connectivityReceiver = new ConnectivityReceiver();
        // register for network intent broadcasts
        registerConnectivityReceiver();

        // Built once and shared by the tap path and the typed-query path. setCancelable(false)
        // means only the button closes it.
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
                    // default behaviour, and the user retries the search.
                    public void onClick(final DialogInterface dialog, final int id) {

                    }
                });

        noInternetDialog = notConnectedbuilder.create();
    }

    /**
     * Inflates search_menu and links the SearchView to this activity's searchable configuration
     * from SearchManager. The query hint and submit handling are installed inside the expand
     * listener, so they take effect each time the item is expanded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        //Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        final MenuItem searchItem = menu.findItem(
                R.id.actionSearch);
        final SearchView searchView =
                (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.setQueryHint(getResources().getString(R.string.searchQueryHint));
                // Typed submissions are handled here, separately from row taps.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Unlike a tapped term, a typed query goes straight to the results screen
                        // with no interstitial.
                        boolean isConnected = ConnectivityReceiver.isConnected();
                        if(isConnected) {
                            try {
                                addToSearchHistory(query);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(SearchVideoActivity.this,
                                    SearchResultsActivity.class);
                            intent.putExtra("query", query);
                            startActivity(intent);
                            finish();
                        }else{
                            noInternetDialog.show();

                            Button positiveButton = noInternetDialog.getButton(
                                    AlertDialog.BUTTON_POSITIVE
                            );
                            positiveButton.setTextSize(14);
                        }
                        // Returning true marks the submission as handled, so the SearchView does
                        // not fire its own default search action.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Returning false leaves text changes to the SearchView's default
                        // handling.
                        return false;
                    }
                });
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search box closes this screen entirely.
                finish();
                return true;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver requires the registration made in onCreate; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        adView.destroy();
        super.onDestroy();
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Show the keyboard
        MenuItem menuItem = menu.findItem(R.id.actionSearch);
        // Expanding the item fires onMenuItemActionExpand, which installs the hint and submit
        // listener; this runs each time the menu is prepared.
        menuItem.expandActionView();
        return true;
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
