package util;

import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    // The server's text holds HTML entities (&amp;, &#39;, ...): returns it as plain text
    @SuppressWarnings("deprecation")
    public static String decodeText(String text) {
        return Html.fromHtml(text).toString();
    }

    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
