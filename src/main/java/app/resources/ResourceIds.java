/*
 * Exposes the background_layout drawable id as a shared static constant.
 */
package app.resources;

import app.lanvero.saltpeppercore.R;

public abstract class ResourceIds {
	public static final int backgroundId						= R.drawable.background_layout;

}
