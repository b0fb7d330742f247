/*
 * Runs the home screen: on creation it starts the Audience Network SDK, places a banner and
 * prepares an interstitial with a listener that shows any ad as soon as it loads. Taps reach
 * onClick, which calls a feature method and, for most views, loads an interstitial, sometimes on a
 * newly created instance held in the shared interstitialAd field. Each feature method either
 * starts another activity or asks EasyPermissions for permissions under its own request code;
 * onRequestPermissionsResult hands the answer to EasyPermissions, which calls back
 * onPermissionsGranted or onPermissionsDenied. onCreate must run before onClick, since onClick
 * uses interstitialAd with !! and the lateinit listener.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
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
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.RC_READ_WRITE
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.RC_READ_WRITE_CREATE_VIDEO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.RC_READ_WRITE_EXTRACT_AUDIO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.RC_READ_WRITE_MEDIA_SELECT_MERGE
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.RC_READ_WRITE_MY_STUDIO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.RC_READ_WRITE_RECORD
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.RC_READ_WRITE_RECORD_MIC
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.GernalHelper
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MainActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {


    /**
     * Tag for the listener's log lines.
     */
    val TAG = MainActivity::class.java.simpleName

    /**
     * Holds the interstitial that the next loadAd without reassignment will use; several onClick
     * branches replace it.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * lateinit: reading it before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var interstitialAdListener: InterstitialAdListener
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initialize the Audience Network SDK
        AudienceNetworkAds.initialize(this)

        // Instantiate an InterstitialAd object.
        interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID_3")

        adView = AdView(this, "YOUR_PLACEMENT_ID_4", AdSize.BANNER_HEIGHT_50)
        // The layout must contain banner_container from com.evnelia.free.R, or addView throws on
        // a null container.
        val adContainer = findViewById<LinearLayout>(com.evnelia.free.R.id.banner_container)
        adContainer.addView(adView)
        // The banner load starts right after the banner joins the container and does not depend on
        // the interstitial.
        adView!!.loadAd()

        // This instance and each one that onClick makes get the same listener. onCreate does not
        // load it; loads happen only in onClick.
        interstitialAdListener = object : InterstitialAdListener {

            // Display and dismissal are only logged; neither starts another load.
            override fun onInterstitialDisplayed(ad: Ad) {
                Log.e(TAG, "Interstitial ad displayed.")

            }

            override fun onInterstitialDismissed(ad: Ad) {
                Log.e(TAG, "Interstitial ad dismissed.")

            }

            // A failed load is only logged; nothing retries until another tap calls loadAd.
            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.errorMessage)

            }

            override fun onAdLoaded(ad: Ad) {
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!")
                // Show the ad that loaded, even if the field holds a newer one by now
                (ad as InterstitialAd).show()
            }

            override fun onAdClicked(ad: Ad) {
                Log.d(TAG, "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                Log.d(TAG, "Interstitial ad impression logged!")
            }
        }
        // Until a reassigning branch runs, share, rate, audio cutter and extract audio load this
        // first instance.
        interstitialAd!!.setAdListener(interstitialAdListener)
    }

    /**
     * Each branch starts a feature, which may instead ask for permissions, and then loads an
     * interstitial. view_picture_audio_extractor and the merge entry load no ad.
     */
    fun onClick(view: View) {
        // Ids not listed fall through and do nothing.
        when (view.id) {

            R.id.txt_share -> {
                GernalHelper.shareApp(getActivity(), getString(R.string.msg_download_app))
                // The load starts right after shareApp returns, and the listener shows the ad once
                // it arrives.
                interstitialAd!!.loadAd()

            }

            R.id.txt_rate_us -> {
                GernalHelper.rateUs(getActivity())
                interstitialAd!!.loadAd()

            }


            //record audio
            R.id.view_record_audio -> {
                recordAudio()
                // Replaces the field with a new instance, with the same listener. Branches that call
                // loadAd without reassigning, such as share, rate, audio cutter and extract audio,
                // load whichever instance was assigned last.
                interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID_5")
                interstitialAd!!.setAdListener(interstitialAdListener)
                // The ad loads whether recordAudio opened the recorder or only asked for
                // permissions.
                interstitialAd!!.loadAd()

            }

            R.id.txt_record_audio -> {
                recordAudio()
                interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID_1")
                interstitialAd!!.setAdListener(interstitialAdListener)
                // Same steps as view_record_audio but with another placement id; the video, studio
                // and create-video branches below repeat this pattern with their own ids.
                interstitialAd!!.loadAd()
            }

            //cut video
            R.id.view_video_trimmer -> {
                cutVideo()
                interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID_5")
                interstitialAd!!.setAdListener(interstitialAdListener)
                interstitialAd!!.loadAd()
            }

            R.id.txt_trimmer -> {
                cutVideo()
                interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID_6")
                interstitialAd!!.setAdListener(interstitialAdListener)
                interstitialAd!!.loadAd()

            }

            //my studio
            R.id.view_my_studio -> {
                myStudioIntent()
                interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID_3")
                interstitialAd!!.setAdListener(interstitialAdListener)
                interstitialAd!!.loadAd()
            }


            //my studio
            R.id.txt_my_studio -> {
                myStudioIntent()
                interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID_6")
                interstitialAd!!.setAdListener(interstitialAdListener)
                interstitialAd!!.loadAd()
            }


            //create video
            R.id.view_picture_create_video -> {
                createVideo()
                interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID_3")
                interstitialAd!!.setAdListener(interstitialAdListener)
                interstitialAd!!.loadAd()
            }

            //create video
            R.id.txt_create_video -> {
                createVideo()
                interstitialAd = InterstitialAd(this, "YOUR_PLACEMENT_ID_5")
                interstitialAd!!.setAdListener(interstitialAdListener)
                interstitialAd!!.loadAd()
            }

            //audio cutter
            R.id.view_picture_audio_cutter -> {
                audioCutter()
                // Loads whichever instance was set last: after a tap on view_my_studio, for
                // example, this loads the one created with YOUR_PLACEMENT_ID_3.
                interstitialAd!!.loadAd()
            }

            //audio cutter
            R.id.txt_audio_cutter -> {
                audioCutter()
                interstitialAd!!.loadAd()
            }

            //extract audio
            R.id.txt_extract_audio -> {
                extractAudio()
                interstitialAd!!.loadAd()
            }

            //extract audio
            R.id.view_picture_audio_extractor -> extractAudio()

            // Both merge views share one branch.
            R.id.view_merge_video, R.id.txt_merge_video -> mergeVideo()

        }
    }

    /**
     * Each feature method checks its permissions and otherwise requests them with its own code.
     * requestAgainOrPerformAction maps that code back to the same method. A new feature needs a
     * unique code and a matching case there.
     */
    private fun createVideo() {
        if (hasReadWritePermission()) {
            MediaSelectMergingActivity.intentCreateVideo(getActivity())
        } else {
            requestWriteReadPermission(RC_READ_WRITE_CREATE_VIDEO)
        }
    }


    /**
     * Needs only the two storage permissions, unlike audioCutter and recordAudio.
     */
    private fun extractAudio() {
        if (hasReadWritePermission()) {
            VideoSelectActivity.intentExtractAudio(getActivity())
        } else {
            requestWriteReadPermission(RC_READ_WRITE_EXTRACT_AUDIO)
        }
    }

    /**
     * Checks and requests RECORD_AUDIO as well as storage; its code RC_READ_WRITE_RECORD maps back
     * here, while recordAudio uses RC_READ_WRITE_RECORD_MIC.
     */
    private fun audioCutter() {
        if (hasAudioReadWritePermission()) {
           AudioSelectActivity.intentAudioCutter(getActivity())
        } else {
            requestRecordAudioWriteReadPermission(RC_READ_WRITE_RECORD)
        }
    }

    /**
     * mergeVideo and createVideo both open MediaSelectMergingActivity, through different entry
     * methods and request codes.
     */
    private fun mergeVideo() {
        if (hasReadWritePermission()) {
            MediaSelectMergingActivity.intent(getActivity())
        } else {
            requestWriteReadPermission(RC_READ_WRITE_MEDIA_SELECT_MERGE)
        }
    }


    private fun recordAudio() {
        if (hasAudioReadWritePermission()) {
            AudioTrimmerActivity.intentRecordAudio(getActivity())
        } else {
            requestRecordAudioWriteReadPermission(RC_READ_WRITE_RECORD_MIC)
        }
    }

    private fun myStudioIntent() {
        if (hasReadWritePermission()) {
            MyStudioActivity.intent(getActivity())
        } else {
            requestWriteReadPermission(RC_READ_WRITE_MY_STUDIO)
        }
    }

    /**
     * Uses the plain RC_READ_WRITE code, which requestAgainOrPerformAction sends back here.
     */
    private fun cutVideo() {
        if (hasReadWritePermission()) {
            VideoSelectActivity.intent(getActivity())
        } else {
            requestWriteReadPermission(RC_READ_WRITE)
        }
    }

    /**
     * Returns this activity, for the helpers and intent methods that take an Activity.
     */
    private fun getActivity(): Activity {
        return this
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions reads the result and calls onPermissionsGranted or onPermissionsDenied
        // on this activity, since it is passed as the callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * After a permanent denial the system dialog no longer appears, so the user is sent to app
     * settings. Otherwise the user's answer stands until the feature is tapped again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // perms holds only the permissions that were denied for this request.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                    .build()
                    .show()
        }
    }

    /**
     * EasyPermissions can call this and onPermissionsDenied for the same request when only some
     * permissions were granted; the feature then re-checks, fails and asks again. Example: storage
     * granted but RECORD_AUDIO denied for RC_READ_WRITE_RECORD_MIC makes recordAudio request all
     * three again.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        requestAgainOrPerformAction(requestCode)
    }

    /**
     * A code not listed here is ignored.
     */
    private fun requestAgainOrPerformAction(requestCode: Int) {
        when (requestCode) {

            RC_READ_WRITE -> {
                cutVideo()
            }

            RC_READ_WRITE_EXTRACT_AUDIO -> {
                extractAudio()
            }

            RC_READ_WRITE_MY_STUDIO -> {
                myStudioIntent()
            }

            RC_READ_WRITE_MEDIA_SELECT_MERGE -> {
                mergeVideo()
            }

            RC_READ_WRITE_RECORD -> {
                audioCutter()
            }

            RC_READ_WRITE_CREATE_VIDEO -> {
                createVideo()
            }

            RC_READ_WRITE_RECORD_MIC -> {
                recordAudio()
            }
        }
    }


    /**
     * True only when both storage permissions are held.
     */
    private fun hasReadWritePermission(): Boolean {
        return EasyPermissions.hasPermissions(getActivity(),
                *arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    /**
     * Same as hasReadWritePermission plus RECORD_AUDIO; all three must be held.
     */
    private fun hasAudioReadWritePermission(): Boolean {
        return EasyPermissions.hasPermissions(getActivity(),
                *arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.RECORD_AUDIO))
    }

    /**
     * EasyPermissions shows the rationale string first when the system says one should be shown,
     * then requests both permissions under requestCode.
     */
    private fun requestWriteReadPermission(requestCode: Int) {
        EasyPermissions.requestPermissions(getActivity(), getString(R.string.msg_permission_please_give_us_storage_permission), requestCode,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /**
     * Uses the same storage rationale text even though it also asks for RECORD_AUDIO.
     */
    private fun requestRecordAudioWriteReadPermission(requestCode: Int) {
        EasyPermissions.requestPermissions(getActivity(), getString(R.string.msg_permission_please_give_us_storage_permission), requestCode,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO)
    }
}
