// Stand-in for Google Mobile Ads: receives the interstitial that load() hands on.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {}
}
