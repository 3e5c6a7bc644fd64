// Stand-in for Google Mobile Ads (not served by Maven Central): no ad is ever served here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
