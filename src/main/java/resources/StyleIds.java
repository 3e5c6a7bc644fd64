/*
 * Names the style resource used for the no-internet dialog.
 */
package resources;

import app.lanvero.saltpeppercore.R;

public abstract class StyleIds {
	public static final int DialogTheme	= R.style.NoInternetAlert;
}
