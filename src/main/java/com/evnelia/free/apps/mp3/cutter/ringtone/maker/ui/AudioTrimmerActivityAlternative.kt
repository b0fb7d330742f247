/*
 * Opens a screen that starts the Audience Network SDK, adds a banner to a container in its layout
 * and loads an interstitial that shows itself as soon as it loads. The companion's intent starts
 * the screen for a result under the caller's request code. All ad work happens in onCreate: both
 * ad fields are assigned there before any !! use, and the interstitial's listener is attached
 * before its load starts.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R

class AudioTrimmerActivityAlternative : AppCompatActivity() {

    /**
     * Tag for every log line the listener writes.
     */
    val TAG = AudioTrimmerActivityAlternative::class.java.simpleName

    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null

    companion object {
        /**
         * requestCode comes back to the calling activity's onActivityResult when this screen
         * finishes.
         */
        fun intent(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AudioTrimmerActivityAlternative::class.java), requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_trim_alternative)

        // Initialize the Audience Network SDK
        AudienceNetworkAds.initialize(this)

        // Instantiate an InterstitialAd object.
        interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID_1")

        adView = AdView(this, "YOUR_PLACEMENT_ID_2", AdSize.BANNER_HEIGHT_50)
        // The id comes from com.evnelia.free.R, not this package's R.
        // activity_audio_trim_alternative must contain banner_container2, or findViewById returns
        // null and addView throws.
        val adContainer = findViewById<LinearLayout>(com.evnelia.free.R.id.banner_container2)
        adContainer.addView(adView)
        adView!!.loadAd()

        interstitialAd!!.setAdListener(object : InterstitialAdListener {

            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e(TAG, "Interstitial ad displayed.")

            }

            override fun onInterstitialDismissed(ad: Ad) {
                Log.e(TAG, "Interstitial ad dismissed.")

            }

            // A failed load is only logged and not retried, so the screen stays without an
            // interstitial.
            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.errorMessage)

            }

            // The field is assigned once in onCreate, so here it is the same instance as ad.
            override fun onAdLoaded(ad: Ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!")
                // Show the ad
                interstitialAd!!.show()
            }

            override fun onAdClicked(ad: Ad) {
                Log.d(TAG, "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.d(TAG, "Interstitial ad impression logged!")
            }
        })

        // Starts the only load of this screen; onAdLoaded then shows the ad with no user action
        // needed.
        interstitialAd!!.loadAd()
    }
}
