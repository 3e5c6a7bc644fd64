/*
 * Shows the second tab's video list, fetched from the server ten items at a time and extended as
 * the user scrolls near the end. onAttach fires the first request, and onCreateView prepares the
 * RecyclerView and a scroll listener that requests further pages. loadVideos posts the request,
 * and its response appends to the shared videos list. The window fields and the loading flag are
 * shared by the listener, which moves the window and sets loading, and by the error callback,
 * which moves the window back. No request goes out for a window that would end past 100.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.VideoAdapter;

import app.lanvero.saltpeppercore.activity.HomeActivity;
import app.lanvero.saltpeppercore.utils.VolleyQueue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import common.ActivityListener;
import common.ApiConfig;

import model.VideoDetails;

import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;

import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTab2Fragment extends Fragment {

	private ActivityListener activityListener;
	private Context context;
	RecyclerView videoList;
	RelativeLayout loadingLayout;
	TextView emptyText;

	/**
	 * Scroll measurements refreshed by the listener on every onScrolled call and used only there.
	 */
	int visibleItemCount, totalItemCount, firstVisibleItem;
	/**
	 * The item window sent as start and end, moved by 10 per page: first 1 to 10, then 11 to 20,
	 * and so on.
	 */
	private int startIndex = 1, endIndex = 10;
	private int previousTotal = 0; // The total number of items in the dataset after the last load
	private boolean loading = true; // True if we are still waiting for the last set of data to load.
	private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.

	/**
	 * Holds all pages received so far. The adapter wraps this same list, so later pages need only
	 * notifyDataSetChanged.
	 */
	private List<VideoDetails> videos = new ArrayList<>();
	/**
	 * Stays null until the first successful response creates it.
	 */
	VideoAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View rootView = inflater.inflate(LayoutIds.fragment_video_tab_2, container, false);

		context = getActivity();

		videoList = rootView.findViewById(ViewIds.tab2VideoList);
		videoList.setLayoutManager(new LinearLayoutManager(context));
		// The adapter is null on the first creation, so the list stays empty until a response
		// arrives. On a rebuilt view, the existing adapter and its list are attached again.
		videoList.setAdapter(adapter);

		loadingLayout = rootView.findViewById(ViewIds.tab2LoadingLayout);
		emptyText = rootView.findViewById(ViewIds.tab2EmptyText);

		// Recyclerview scroll listener
		videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				visibleItemCount = videoList.getChildCount();
				totalItemCount = layoutManager.getItemCount();
				firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

				// While a page is awaited, an item count above previousTotal means the page has
				// come in. The listener then clears loading and stores the new total.
				if (loading) {
					if (totalItemCount > previousTotal) {
						loading = false;
						previousTotal = totalItemCount;
					}
				}
				// Requests the next page once no more than visibleThreshold items lie beyond the
				// visible ones. Example: with 10 items, 7 on screen and the first visible at 1,
				// 10-7=3 <= 1+5, so the window becomes 11 to 20.
				if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
					startIndex = startIndex + 10;
					endIndex = endIndex + 10;

					// The final window requested is 91 to 100. Past that point the window still
					// moves and loading is set, but nothing is requested; the count stops growing,
					// loading stays true, and paging ends.
					if (endIndex <= 100) {
						loadVideos();
					}
					loading = true;
				}

			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the host reference on detach, so any adapter created afterwards receives null.
		activityListener = null;
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);

		// Sets the second tab's title when this page becomes visible while attached and the host
		// toolbar exists.
		if (visible && getActivity() != null) {
			if(((HomeActivity)getActivity()).getToolbar() != null) {
				((HomeActivity) getActivity()).getToolbar().setTitle(getString(StringIds.tab2Title));
			}
		}
	}

	public void loadVideos () {
		// Posts to the baseUrl string plus the serve path, with this tab's page type and the
		// current window in the query string; the first call sends start=1&end=10.
		String requestURL = getString(StringIds.baseUrl)+"serveVideos/serveVideosToClient.php?show_by=" + ApiConfig.PAGE_TYPE_2 + "&start=" + startIndex + "&end=" + endIndex;
		final StringRequest request = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("JSON response-" + ApiConfig.PAGE_TYPE_2, response);

				VideoDetails video;
				JSONObject jsonObject;
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(response);
					// Videos are read only when "success" equals the string "true". For any other
					// value, only the empty-text check below runs.
					if (jsonObj.getString("success").equals("true")) {
						JSONArray videosList = jsonObj.getJSONArray("videos_list");

						for (int i = 0; i < videosList.length(); i++) {
							jsonObject = videosList.getJSONObject(i);

							// Title, description and channel name are decoded through
							// StringUtils.decodeText, and the rest are stored as received. A
							// missing key throws JSONException and stops the loop; videos already
							// appended stay in the list, but the adapter is not refreshed for that
							// page.
							video = new VideoDetails(
									jsonObject.getString("video_id"),
									jsonObject.getString("time_elapsed"),
									StringUtils.decodeText(jsonObject.getString("title")),
									StringUtils.decodeText(jsonObject.getString("short_description")),
									jsonObject.getString("thumbnail_medium"),
									StringUtils.decodeText(jsonObject.getString("channel_name")),
									jsonObject.getString("duration"),
									jsonObject.getString("views")
							);

							// Adding video to videos array
							videos.add(video);
						}

						// Up to ten items, a new adapter over the list is built and attached;
						// beyond that, the current adapter is notified. Full pages therefore
						// create it once, on the first page.
						if (videos.size() <= 10) {
							adapter = new VideoAdapter(context,"tab2", activityListener, videos);
							videoList.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}

					// The empty text stays visible until at least one video has arrived.
					if (videos.size() == 0) {
						emptyText.setVisibility(View.VISIBLE);
					} else {
						emptyText.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.d("error", "Error: " + error.getMessage());
				// The page did not come: step back, so that the next scroll asks for it again
				startIndex = startIndex - 10;
				endIndex = endIndex - 10;
				// Resetting loading lets the next onScrolled request the page again without
				// waiting for the count to grow.
				loading = false;
			}
		}) {

			@Override
			public HashMap getParams() {

				HashMap<String, String> params = new HashMap<String, String>();
				params.put("android_ref_id", ApiConfig.ANDROID_REF_ID);
				params.put("token", ApiConfig.TOKEN);
				params.put("secret_key", ApiConfig.SECRET_KEY);

				return params;
			}
		};

		// Added to the app-wide VolleyQueue. The callbacks arrive later on the main thread and
		// update this fragment's fields and views.
		VolleyQueue.getInstance().addToRequestQueue(request);	}

	/**
	 * Stores the host as the ActivityListener for new adapters when it is a HomeActivity, then
	 * requests the first page at once, before onCreateView has run.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof HomeActivity) {
			activityListener = (HomeActivity) context;
		}
		loadVideos();
	}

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
