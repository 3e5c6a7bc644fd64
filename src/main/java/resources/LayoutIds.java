/*
 * Gathers layout resource ids under constant names, so shared code can inflate the row layouts,
 * the favorite and history screens, the menu and the three tab layouts.
 */
package resources;

import app.lanvero.saltpeppercore.R;

public abstract class LayoutIds {
	public static final int SEARCH_TERM_ITEM	= R.layout.search_term_item;
	public static final int VIDEO_ITEM	= R.layout.video_item;
	public static final int favorite	= R.layout.activity_favorite;
	public static final int history	= R.layout.activity_history;
	public static final int fragment_menu	= R.layout.fragment_menu;
	public static final int fragment_video_tab_1	= R.layout.fragment_video_tab_1;
	public static final int fragment_video_tab_2	= R.layout.fragment_video_tab_2;
	public static final int fragment_video_tab_3	= R.layout.fragment_video_tab_3;
}
