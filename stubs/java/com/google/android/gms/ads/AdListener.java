// Stand-in for Google Mobile Ads (not served by Maven Central): no ad is ever served here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
