package util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontUtils {
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    // Loads a typeface from the app's assets once and hands out the same one afterwards
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
