/*
 * Gathers string resource ids under constant names: the ad unit, the no-internet message, the
 * server base URL, screen and tab titles, share texts, and the web page's title and URL. They are
 * ids rather than text, so each one needs getString on a Context to be read.
 */
package resources;

import app.lanvero.saltpeppercore.R;

public abstract class StringIds {
	public static final int AD_UNIT_ID	= R.string.interstitial_ad_unit_id;
	public static final int CONNECTION_MESSAGE	= R.string.no_internet_message;
	public static final int baseUrl	= R.string.base_url;
	public static final int favorites_title	= R.string.favorites_title;
	public static final int feedback_title	= R.string.feedback_title;
	public static final int history_title	= R.string.history_title;
	public static final int menuTitle	= R.string.menu_title;
	public static final int playStoreLinkLabel	= R.string.play_store_link;
	public static final int shareSubject	= R.string.share_subject;
	public static final int tab1Title	= R.string.tab1_title;
	public static final int tab2Title	= R.string.tab2_title;
	public static final int tab3Title	= R.string.tab3_title;
	public static final int webTitle	= R.string.web_title;
	public static final int webUrl	= R.string.web_url;
}
