// Stand-in for the Audience Network ads SDK's InterstitialAd (plain stand-in, serves no ad):
// loadAd answers the listener with onError at once; show does nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError("No ad is served: ad service stand-in"));
        }
    }

    public void show() {
    }
}
