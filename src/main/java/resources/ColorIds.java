/*
 * Gathers the app's color resource ids under constant names for shared code.
 */
package resources;

import app.lanvero.saltpeppercore.R;

public abstract class ColorIds {
	public static final int ACCENT_COLOR	= R.color.colorAccent;
	public static final int BUTTON_COLOR	= R.color.colorButton;
	public static final int PRIMARY_COLOR	= R.color.colorPrimary;
	public static final int TEXT_COLOR	= R.color.dialogFont;
}
