/*
 * Runs the home screen: a toolbar, a four-page ViewPager with icon-font tabs, a banner ad and one
 * preloaded interstitial ad. Hosted fragments report video clicks through onVideoClick. When
 * ConnectivityReceiver reports a connection, a loaded interstitial is shown and PlayVideoActivity
 * is launched from its dismiss or fail-to-show callback; with no ad, the player starts at once.
 * The clicked id and page type are kept in fields so those later callbacks can build the same
 * Intent, and with no connection a prebuilt non-cancelable dialog appears instead. A connectivity
 * broadcast receiver is registered in initViews and unregistered in onDestroy.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.lanvero.saltpeppercore.utils.ConnectivityReceiver;
import app.lanvero.saltpeppercore.utils.VolleyQueue;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;

import app.lanvero.saltpeppercore.R;

import app.ui.screens.MenuFragment;
import app.ui.screens.VideoTab1Fragment;
import app.ui.screens.VideoTab2Fragment;
import app.ui.screens.VideoTab3Fragment;

import common.ActivityListener;
import util.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ActivityListener so hosted fragments can pass video clicks up, and the connectivity
 * listener so VolleyQueue can be pointed at it in onResume.
 */
public class HomeActivity extends AppCompatActivity  implements ActivityListener, ConnectivityReceiver.ConnectivityListener {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdView adView;
    /**
     * Null until the load callback fires, and reset to null after the ad is dismissed or fails to
     * show, so one loaded ad is shown at most once. onVideoClick checks it to choose between
     * showing the ad and opening the player directly.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Kept from the last click because the ad callbacks that start the player run later and have
     * no other access to these values.
     */
    private String videoId, pageType;

    /**
     * Backing list for TabPagerAdapter. Its order is the tab order, so indexes 0 to 3 must line up
     * with the tabs customised in setupTabIcons.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Built once in initViews and reused each time a click arrives while offline.
     */
    AlertDialog alertDialog;

    /**
     * Order matters here: the adapter must be on the pager before setupWithViewPager, which
     * creates the tabs that setupTabIcons then fetches by index 0 to 3. With fewer than four
     * fragments, getTabAt would return null there.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.home_title));
        }

        viewPager = findViewById(R.id.view_pager);
        setupViewPager(viewPager);
        // A limit of 4 keeps every other page alive, so switching among the four tabs does not
        // destroy and recreate fragment views.
        viewPager.setOffscreenPageLimit(4);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
        // Each override only delegates to the superclass, which moves the pager to the selected
        // tab's page.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab){
                super.onTabSelected(tab);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab){
                super.onTabUnselected(tab);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab){
                super.onTabReselected(tab);
            }
        });

        // Load Banner Ad
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Visibility changes only on a successful load, so a failed banner load leaves the view as
        // the layout declares it.
        adView.setAdListener(new AdListener() {
            // Shows the banner once the ad is ready
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        //Load Interstitial Ad
        AdRequest adRequestVideo = new AdRequest.Builder().build();

        // Loads one interstitial asynchronously; until onAdLoaded runs, mInterstitialAd stays null
        // and clicks skip the ad.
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
                                    // Clearing the reference makes later clicks open the player
                                    // directly, since initViews is the only place in this activity
                                    // that loads an ad.
                                    mInterstitialAd = null;
                                    // After an ad has been shown, the player is started only here
                                    // or in the failure callback below, using the fields set in
                                    // onVideoClick.
                                    Intent i = new Intent(HomeActivity.this, PlayVideoActivity.class);
                                    i.putExtra("current_video_id", videoId);
                                    i.putExtra("page_type", pageType);
                                    i.putExtra("calling_activity", "Home");
                                    startActivity(i);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e(TAG, "Ad failed to show fullscreen content.");
                                    // Same navigation as on dismiss, so a failed show still takes
                                    // the user to the video.
                                    mInterstitialAd = null;
                                    Intent i = new Intent(HomeActivity.this, PlayVideoActivity.class);
                                    i.putExtra("current_video_id", videoId);
                                    i.putExtra("page_type", pageType);
                                    i.putExtra("calling_activity", "Home");
                                    startActivity(i);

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
                        // Leaving the reference null makes onVideoClick fall back to opening the
                        // player straight away.
                        mInterstitialAd = null;
                    }
                });

        // Internet Connectivity Broad Cast Receiver Start

        mNetworkReceiver = new ConnectivityReceiver();
        // onDestroy unregisters this receiver, so the two calls must stay paired one to one per
        // activity instance.
        registerConnectivityReceiver();

        // Receiver Code End

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HomeActivity.this, R.style.NoInternetAlert);
        // A custom TextView replaces the default dialog title so its size, centring, typeface and
        // colour can be set.
        TextView alertTitle = new TextView(this);
        alertTitle.setText(R.string.no_internet_message);
        alertTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        alertTitle.setTextSize(22);
        alertTitle.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        alertTitle.setTextColor(getResources().getColor(R.color.dialogFont));
        // Not cancelable, so back presses and outside taps do not close it. The positive button's
        // listener does nothing, and the dialog closes only because a button click dismisses it by
        // default.
        dialogBuilder.setMessage("Please connect to the Internet to proceed to the App")
                .setCustomTitle(alertTitle)
                .setCancelable(false)
                .setPositiveButton("Yes! I am now connected to the internet", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // Create the dialog box

        alertDialog = dialogBuilder.create();

    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Fragments are appended in tab order: three video tabs, then the menu page.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new VideoTab1Fragment());
        adapter.addFragment(new VideoTab2Fragment());
        adapter.addFragment(new VideoTab3Fragment());
        adapter.addFragment(new MenuFragment());
        viewPager.setAdapter(adapter);
    }

    /**
     * Pages come from the activity's fragments list, which this adapter only appends to.
     * getPageTitle returns null because the tabs show custom icon views instead of titles.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }
    }

    private void registerConnectivityReceiver() {

        // Exactly one of the two branches runs, so the receiver gets CONNECTIVITY_ACTION
        // broadcasts once on any API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

    }


    /**
     * Each tab gets its own inflated TextView in the icon font, with a string resource as its
     * glyph. getTabAt assumes setupWithViewPager has already created the four tabs.
     */
    private void setupTabIcons() {

        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView tabThree = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView tabFour = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_item, null);

        tabOne.setTypeface(FontUtils.getTypeface(this, "fonts/fontawesome-webfont.ttf"));
        tabTwo.setTypeface(FontUtils.getTypeface(this, "fonts/fontawesome-webfont.ttf"));
        tabThree.setTypeface(FontUtils.getTypeface(this, "fonts/fontawesome-webfont.ttf"));
        tabFour.setTypeface(FontUtils.getTypeface(this, "fonts/fontawesome-webfont.ttf"));

        tabOne.setText(getResources().getText(R.string.tab_icon_1));
        tabLayout.getTabAt(0).setCustomView(tabOne);

        tabTwo.setText(getResources().getText(R.string.tab_icon_2));
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        tabThree.setText(getResources().getText(R.string.tab_icon_3));
        tabLayout.getTabAt(2).setCustomView(tabThree);

        tabFour.setText(getResources().getText(R.string.tab_icon_4));
        tabLayout.getTabAt(3).setCustomView(tabFour);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calling unregisterReceiver for a receiver that was never registered throws, so this
        // relies on initViews having run in onCreate.
        unregisterReceiver(mNetworkReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item opens SearchVideoActivity; the event still falls through to super, so it
        // is not reported as consumed here.
        if(item.getItemId() == R.id.menu_search) {
            Intent i = new Intent(HomeActivity.this, SearchVideoActivity.class);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume, so VolleyQueue reports to whichever activity was most recently
        // brought to the foreground.
        VolleyQueue.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onVideoClick(String videoId, String pageType) {
        Log.d("TAG", "clicked");
        this.videoId = videoId;
        this.pageType = pageType;

        if(ConnectivityReceiver.isConnected()) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(HomeActivity.this);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                Intent i = new Intent(HomeActivity.this, PlayVideoActivity.class);
                i.putExtra("current_video_id", videoId);
                i.putExtra("page_type", pageType);
                i.putExtra("calling_activity", "Home");
                startActivity(i);
            }
        }
        else{
            alertDialog.show();

            // getButton returns the button only after show has created the dialog's views, so this
            // styling must come after show.
            Button btn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            btn.setTextSize(14);
        }
    }


    @Override
    public void onConnectionChanged(boolean isConnected) {

    }
}
