/*
 * Gathers view ids from the app's layouts under constant names, grouped by screen: the menu
 * buttons with their icons, the favorite and history screens' parts, each tab's list parts, and
 * the fields of a video row. Each value is the int id that findViewById takes.
 */
package resources;

import app.lanvero.saltpeppercore.R;

public abstract class ViewIds {
	/**
	 * adView names the menu screen's ad view only, not those of other screens.
	 */
	public static final int adView	= R.id.menu_ad_view;
	public static final int channel	= R.id.channel;
	public static final int container	= R.id.container;
	public static final int date	= R.id.date;
	public static final int description	= R.id.description;
	public static final int duration	= R.id.duration;
	public static final int favoriteButton	= R.id.favorite_button;
	public static final int favoriteIcon	= R.id.favorite_icon;
	/**
	 * The favorite and history screens each have their own container, toolbar, list, ad view and
	 * empty text ids.
	 */
	public static final int favorite_ad_view	= R.id.favorite_ad_view;
	public static final int favorite_container	= R.id.favorite_container;
	public static final int favorite_empty_text	= R.id.favorite_empty_text;
	public static final int favorite_recycler_view	= R.id.favorite_recycler_view;
	public static final int favorite_toolbar	= R.id.favorite_toolbar;
	public static final int historyButton	= R.id.history_button;
	public static final int historyIcon	= R.id.history_icon;
	public static final int history_ad_view	= R.id.history_ad_view;
	public static final int history_container	= R.id.history_container;
	public static final int history_empty_text	= R.id.history_empty_text;
	public static final int history_recycler_view	= R.id.history_recycler_view;
	public static final int history_toolbar	= R.id.history_toolbar;
	public static final int icon	= R.id.icon;
	public static final int label	= R.id.label;
	public static final int shareButton	= R.id.share_button;
	public static final int shareIcon	= R.id.share_icon;
	/**
	 * Each of the three tabs has its own empty text, loading layout and list id, numbered to match
	 * the tab layouts in LayoutIds.
	 */
	public static final int tab1EmptyText	= R.id.tab1_empty_text;
	public static final int tab1LoadingLayout	= R.id.tab1_loading_layout;
	public static final int tab1VideoList	= R.id.tab1_video_list;
	public static final int tab2EmptyText	= R.id.tab2_empty_text;
	public static final int tab2LoadingLayout	= R.id.tab2_loading_layout;
	public static final int tab2VideoList	= R.id.tab2_video_list;
	public static final int tab3EmptyText	= R.id.tab3_empty_text;
	public static final int tab3LoadingLayout	= R.id.tab3_loading_layout;
	public static final int tab3VideoList	= R.id.tab3_video_list;
	public static final int thumbnail	= R.id.thumbnail;
	public static final int title	= R.id.title;
	public static final int viewCount	= R.id.view_count;
	public static final int webButton	= R.id.web_button;
	public static final int webIcon	= R.id.web_icon;
}
