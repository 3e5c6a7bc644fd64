package common;

public abstract class ApiConfig {
    // Credentials sent as form fields with every request
    public static final String ANDROID_REF_ID = "saltpeppercore-android";
    public static final String TOKEN = "local-token";
    public static final String SECRET_KEY = "local-secret";

    // The order each tab asks for: sent as show_by by the tab and as page by the player
    public static final String PAGE_TYPE_1 = "latest";
    public static final String PAGE_TYPE_2 = "most_viewed";
    public static final String PAGE_TYPE_3 = "trending";
}
