/*
 * Builds a menu screen of four buttons (history, favorites, share and a web page) with icon-font
 * glyphs and a banner ad, and handles their taps itself as the click listener. onCreateView wires
 * the views, starts the ad request and builds one non-cancelable connection dialog kept in a
 * field. Each tap first checks ConnectivityReceiver.isConnected(); when offline, that shared
 * dialog is shown instead of the action. When the fragment becomes the visible page, it sets the
 * toolbar title on the host, which must be a HomeActivity.
 */
package app.ui.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.lanvero.saltpeppercore.activity.FavoriteActivity;
import app.lanvero.saltpeppercore.activity.HistoryActivity;
import app.lanvero.saltpeppercore.activity.HomeActivity;
import app.lanvero.saltpeppercore.activity.WebViewActivity;
import app.lanvero.saltpeppercore.utils.ConnectivityReceiver;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import util.FontUtils;

import resources.ColorIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.StyleIds;
import resources.ViewIds;

public class MenuFragment extends Fragment implements View.OnClickListener{

	private TextView historyIcon, favoriteIcon, shareIcon, webIcon;
	private LinearLayout historyButton, favoriteButton, shareButton, webButton;
	private Context context;
	private AdView adView;
	/**
	 * Built once in onCreateView and reused by every offline tap, so onClick relies on
	 * onCreateView having run first.
	 */
	AlertDialog connectDialog;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootView = inflater.inflate(LayoutIds.fragment_menu, container, false);

		// The hosting activity is the context for the fonts, the dialog, the intents and the
		// package manager lookup in onClick.
		context = getActivity();

		historyIcon = rootView.findViewById(ViewIds.historyIcon);
		// Each of the four icon TextViews gets the same font asset through FontUtils, each call
		// passing the identical path.
		historyIcon.setTypeface(FontUtils.getTypeface(context,"fonts/fontawesome-webfont.ttf"));

		historyButton = rootView.findViewById(ViewIds.historyButton);
		// This fragment is the listener for all four buttons, and onClick tells them apart by view
		// id.
		historyButton.setOnClickListener(this);

		favoriteIcon = rootView.findViewById(ViewIds.favoriteIcon);
		favoriteIcon.setTypeface(FontUtils.getTypeface(context,"fonts/fontawesome-webfont.ttf"));

		favoriteButton = rootView.findViewById(ViewIds.favoriteButton);
		favoriteButton.setOnClickListener(this);

		shareIcon = rootView.findViewById(ViewIds.shareIcon);
		webIcon = rootView.findViewById(ViewIds.webIcon);
		shareIcon.setTypeface(FontUtils.getTypeface(context,"fonts/fontawesome-webfont.ttf"));
		webIcon.setTypeface(FontUtils.getTypeface(context,"fonts/fontawesome-webfont.ttf"));

		shareButton = rootView.findViewById(ViewIds.shareButton);
		webButton = rootView.findViewById(ViewIds.webButton);

		shareButton.setOnClickListener(this);
		webButton.setOnClickListener(this);

		adView = rootView.findViewById(ViewIds.adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
		// The listener is attached after loadAd, and it switches the ad view to VISIBLE only once
		// an ad has loaded; a failed load leaves the view's visibility as it was.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});


		// The dialog uses StyleIds.DialogTheme and replaces the default title with a centred,
		// bold, 22sp TextView coloured from ColorIds.TEXT_COLOR.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleIds.DialogTheme);

		TextView title = new TextView(context);
		title.setText(StringIds.CONNECTION_MESSAGE);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextSize(22.0f);
		title.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
		title.setTextColor(getResources().getColor(ColorIds.TEXT_COLOR));

		// Chain together various setter methods to set the dialog characteristics
		builder.setMessage("Please connect to the Internet to proceed to the App")
				.setCustomTitle(title)
				.setCancelable(false)
				.setPositiveButton("Yes! I am now connected to the internet", new DialogInterface.OnClickListener() {
					// The handler is empty, so pressing the button only closes the dialog, as
					// AlertDialog buttons do by default. Because setCancelable(false) blocks
					// back-press and outside taps, this button is the only way to close it.
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
					}
				});

		// Get the AlertDialog from create()
		connectDialog = builder.create();

		return rootView;
	}

	/**
	 * Called when this page becomes or stops being the visible one. Only on becoming visible, and
	 * only while attached to an activity, does it set the toolbar title; the cast assumes the host
	 * is a HomeActivity.
	 */
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);

		if (visible && getActivity() != null) {
			if(((HomeActivity)getActivity()).getToolbar() != null) {
				((HomeActivity) getActivity()).getToolbar().setTitle(getString(StringIds.menuTitle));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Read once per tap; every branch below uses this value to choose between its action and
		// the offline dialog.
		boolean isConnected = ConnectivityReceiver.isConnected();

		// Buttons are matched by id, so the button fields must already be set by onCreateView; a
		// view matching none of the four ids is ignored.
		if (v.getId() == historyButton.getId()){

			if (isConnected) {
				Intent historyIntent = new Intent(context, HistoryActivity.class);
				startActivity(historyIntent);
			} else {
				connectDialog.show();
				// The positive button is fetched after show(), because AlertDialog creates its
				// buttons when it is first shown; the button's text size is set to 14sp on every
				// show.
				connectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(14.0f);
			}

		} else if (v.getId() == favoriteButton.getId()) {


			if (isConnected) {
				Intent favoriteIntent = new Intent(context, FavoriteActivity.class);
				startActivity(favoriteIntent);
			} else {
				connectDialog.show();
				connectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(14.0f);
			}
		} else if (v.getId() == shareButton.getId()) {

			if (isConnected) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(StringIds.shareSubject));
				// The body repeats the subject string and then adds the Play Store label string on
				// a new line.
				intent.putExtra(Intent.EXTRA_TEXT, getString(StringIds.shareSubject) + "\nDownload from Google Play: "+ getString(StringIds.playStoreLinkLabel));
				intent.setType("text/plain");
				// Verify that the intent will resolve to an activity
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					// When an app can take ACTION_SEND with text/plain, the chooser lets the user
					// pick the target on each tap. When no app can take it, the tap does nothing.
					startActivity(Intent.createChooser(intent, "Share via"));
				}
			} else {
				connectDialog.show();
				connectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(14.0f);
			}
		} else if (v.getId() == webButton.getId()) {

			if (isConnected) {
				Intent webViewIntent = new Intent(context, WebViewActivity.class);
				// The page address and its title travel as the "url" and "title" extras, and both
				// come from string resources.
				webViewIntent.putExtra("url", getString(StringIds.webUrl));
				webViewIntent.putExtra("title", getString(StringIds.webTitle));
				startActivity(webViewIntent);
			} else {
				connectDialog.show();
				connectDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(14.0f);
			}
		}
	}


	/**
	 * These lifecycle overrides only call through to Fragment and add no behaviour.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
