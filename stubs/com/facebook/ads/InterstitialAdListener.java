// Stand-in for the Audience Network ads SDK's InterstitialAdListener (plain stand-in, serves no ad):
// only onError is ever called, by InterstitialAd.loadAd.
package com.facebook.ads;

public interface InterstitialAdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
