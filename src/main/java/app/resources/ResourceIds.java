package app.resources;

public abstract class ResourceIds {
	public static final int backgroundId						= R.drawable.background_layout;

}
