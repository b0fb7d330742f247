/*
 * Shows the videos stored in the app's main directory as a grid and lets the user play, share or
 * delete each one. onCreate first sets up a banner ad and an interstitial ad, then initData points
 * the empty album at that directory and builds the adapter over mListOfTrimmedVideo. initUI
 * attaches that adapter to the recycler view, and loadMedias streams Media items from storage into
 * it off the main thread. The adapter and this activity hold the same list, so playVideo and the
 * empty-state check read what the adapter was given. initData must run before initUI, because
 * initUI reads the lateinit adapter.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.deep.videotrimmer.utils.FileUtils
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.CURRENT_POSITION
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.LIST_STATUS
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.data.StorageHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.provider.CPHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.misc.GridSpacingItemDecoration
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter.MyStudioVideoAdapter
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.player.PlayerActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.AlertDialogHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.RealPathUtil
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.StorageUtil
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.TimeUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_my_studio.*

class MyStudioActivity : BaseActivity() {

    val TAG = MyStudioActivity::class.java.simpleName
    // Assigned in initData; any read before that throws UninitializedPropertyAccessException.
    lateinit var mMyStudioVideoAdapter: MyStudioVideoAdapter
    // Starts empty; initData sets its path, and loadMedias passes it to CPHelper as the folder to
    // scan.
    val mAlbum: Album = Album.getEmptyAlbum()
    // Passed to the adapter in initData; playVideo and onComplete read this list rather than
    // asking the adapter.
    val mListOfTrimmedVideo = ArrayList<Media>()
    // Nullable but set in onCreate before any use, which is why later calls use !!.
    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null

    companion object {
        /**
         * Starts the screen with no extras; everything it shows comes from the storage scan.
         */
        fun intent(activity: Activity) {
            val intent = Intent(activity, MyStudioActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_studio)

        // The ads SDK is initialized before either ad object is created or loaded.
        AudienceNetworkAds.initialize(this)
        interstitialAd = InterstitialAd(
            this,
            "YOUR_INTERSTITIAL_PLACEMENT_ID"
        )
        adView = AdView(
            this,
            "YOUR_BANNER_PLACEMENT_ID",
            AdSize.BANNER_HEIGHT_50
        )


        // Add the ad view to your activity layout
        val adContainer: LinearLayout? =
            findViewById<LinearLayout>(com.evnelia.free.R.id.banner_container3)
        // The !! throws NullPointerException if the layout has no banner_container3 view.
        adContainer!!.addView(adView)

        // Request an ad
        adView!!.loadAd()

        // Set listeners for the Interstitial Ad
        interstitialAd!!.setAdListener(object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.")
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.")
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.errorMessage)
            }

            // show() is called as soon as loading finishes, so the interstitial opens over this
            // screen without any user action.
            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!")
                // Show the ad
                interstitialAd!!.show()
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!")
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!")
            }
        })

        // Request an ad
        interstitialAd!!.loadAd()

        // Order matters: initData creates the adapter, initUI binds it to the recycler view, and
        // loadMedias then adds items to it.
        initData()
        initUI()
        loadMedias()
    }

    private fun initUI() {
        val toolbar = findViewById<Toolbar>(com.evnelia.free.R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = getString(R.string.label_my_studio)
        }

        //set recycler view
        val numOfColumns = columnsCount()
        // Uses the same column count as the layout manager so the spacing lines up with the grid;
        // 2 dp is converted to pixels for the current screen density.
        val spacing = GridSpacingItemDecoration(
            numOfColumns,
            CommonUtils.dpToPx(2, getActivity()), true
        )
        rv_videos_studio.setHasFixedSize(true)
        rv_videos_studio.layoutManager =
            StaggeredGridLayoutManager(numOfColumns, StaggeredGridLayoutManager.VERTICAL)
        rv_videos_studio.itemAnimator = DefaultItemAnimator()
        rv_videos_studio.addItemDecoration(spacing)
        // The adapter is empty here; items arrive later from loadMedias.
        rv_videos_studio.adapter = mMyStudioVideoAdapter
    }

    private fun initData() {
        // The app's main directory is the only folder whose videos are listed.
        mAlbum.path = FileUtils.getAppMainDirectory(getActivity()).absolutePath
        mMyStudioVideoAdapter = MyStudioVideoAdapter(
            getActivity(),
            mListOfTrimmedVideo,
            { action: Any -> onClickListener(action) },
            { action: Any -> onLongClickListener(action) }
        )
    }

    private fun onLongClickListener(action: Any) {
    }

    private fun onClickListener(action: Any) {
        // Any item that is not a Media is ignored.
        if (action is Media) {
            val alertDialogHelper = AlertDialogHelper(getActivity())
            alertDialogHelper.setCallBack(object : AlertDialogHelper.AlertDialogListener {
                // Positive, negative and neutral map to play, share and delete, matching the order
                // of the button labels passed to showAlertDialog.
                override fun onPositiveClick(from: Int) {
                    playVideo(action)
                }

                override fun onNegativeClick(from: Int) {
                    // The authority is the package name plus ".provider"; it must match a
                    // FileProvider declared for the app, or getUriForFile throws
                    // IllegalArgumentException.
                    val path = FileProvider.getUriForFile(
                        getActivity(),
                        packageName + ".provider", File(action.path)
                    )
                    CommonUtils.shareFile(getActivity(), path, "video/*")
                    // Sharing also closes this screen, so the user returns to the previous one
                    // afterwards.
                    finish()
                }

                override fun onNeutralClick(from: Int) {
                    // The file to delete is resolved from the media's URI through RealPathUtil,
                    // whereas sharing uses action.path directly.
                    StorageHelper.deleteFile(
                        getActivity(), File(
                            RealPathUtil.getPathFromUri(getActivity(), action.getUri())
                        )
                    )
                    // The item is removed from the adapter and the whole list is redrawn, not just
                    // the removed row.
                    mMyStudioVideoAdapter.removeOneMedia(action)
                    mMyStudioVideoAdapter.notifyDataSetChanged()
                }
            })

            alertDialogHelper.showAlertDialog(
                getString(R.string.app_name),
                getString(R.string.msg_choose_action),
                getString(R.string.action_play),
                getString(R.string.action_share),
                getString(R.string.action_delete)
            )
        }
    }

    private fun playVideo(action: Media) {
        // indexOf matches by equals; if the item is not in the list, -1 is sent as the position.
        val index = mListOfTrimmedVideo.indexOf(action)
        val intent = Intent(
            getActivity(),
            PlayerActivity::class.java
        )
        intent.action = "VIEW_LIST"
        // Wrapping the list in a new ArrayList sends a snapshot, so later adapter changes do not
        // affect what the player received.
        intent.putExtra(LIST_STATUS, ArrayList(mListOfTrimmedVideo))
        intent.putExtra(CURRENT_POSITION, index)
        startActivity(intent)
    }

    private fun loadMedias() {
        // The storage query runs on an IO thread, and its callbacks run on the main thread so they
        // can touch the adapter and views.
        CPHelper.getVideoMediaFromStorage(getActivity(), mAlbum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Media> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(media: Media) {
                    // Size text is always set; the duration text is set only when the duration is
                    // above 0, so a 0 or negative duration leaves humanReadAbleTime unchanged.
                    media.sizeInUnit = StorageUtil.convertStorage(media.size)
                    if (media.duration > 0)
                        media.humanReadAbleTime = TimeUtil.getDurationBreakdown(media.duration)
                    // Items are added one at a time as the query emits them, so the grid fills
                    // progressively.
                    mMyStudioVideoAdapter.add(media)
                }

                // On an error onComplete is never called, so the empty-state label is shown here.
                override fun onError(e: Throwable) {
                    Log.d(TAG, "Error = " + e.message)
                    txt_no_video.visibility = View.VISIBLE
                }

                // The empty-state check reads mListOfTrimmedVideo, the list given to the adapter
                // in initData.
                override fun onComplete() {
                    Log.d(TAG, "onComplete = size =  " + mListOfTrimmedVideo.size)
                    if (mListOfTrimmedVideo.size > 0) {
                        txt_no_video.visibility = View.GONE
                    } else {
                        txt_no_video.visibility = View.VISIBLE
                    }
                }
            })
    }


    // Portrait gives 3 columns; any other orientation, including landscape, gives 4. It is read
    // only once, in initUI.
    fun columnsCount(): Int {
        return if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 4
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves exactly like the back button.
            android.R.id.home -> {
                getActivity().onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Returns this activity; it is used throughout as the Context for helpers and intents.
    fun getActivity(): Activity {
        return this
    }

    fun onClick(view: View) {
        // Only taps on img_audio_gallary do anything, opening the audio selection screen; every
        // other view is ignored.
        if (view.id == R.id.img_audio_gallary) {
            AudioSelectActivity.intentAudioStudioActivity(getActivity())
        }
    }
}
