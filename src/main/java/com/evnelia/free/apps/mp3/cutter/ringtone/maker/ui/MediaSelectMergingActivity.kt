/*
 * Lets the user pick several videos, or images when launched for video creation, from device
 * storage, then sends the picked list either to a background merge service or to the video editor.
 * Media are streamed off the main thread into the grid adapter. Tapping an item toggles its
 * isSelected flag and mirrors it into mListOfSelectedMedia, which is shown in a horizontal strip.
 * The mode is fixed once in initData from the launch intent, and initData must run before initUI
 * because initUI attaches the adapters it builds. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, ends the merge flow by hiding the loading group and either
 * bringing back the merge button or opening the studio screen.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ACTION_CREATE_VIDEO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EVENT_MERGE_VIDEO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.LIST_VIDEO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.VIDEO_CREATED
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.VIDEO_CREATE_FAILED
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.provider.CPHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.misc.GridSpacingItemDecoration
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.service.CreateMergeExtractVideoService
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter.MediaSelectMergeAdapter
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter.SelectedMediaAdapter
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.StorageUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_select_merging.*

import java.util.ArrayList

class MediaSelectMergingActivity : BaseActivity() {

    val TAG = MediaSelectMergingActivity::class.java.simpleName
    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null

    /**
     * Set only in initData, when the launch intent carries ACTION_CREATE_VIDEO. It decides the
     * toolbar title, the hint text, which storage query loadMedias runs and where the merge button
     * sends the selection.
     */
    var isCreateVideoFromPicture: Boolean = false

    lateinit var mVideoSelectMergeAdapter: MediaSelectMergeAdapter
    lateinit var mSelectedVideoAdapter: SelectedMediaAdapter

    /**
     * Items loaded from storage. The selection handlers keep a Media in mListOfSelectedMedia while
     * its isSelected flag is true, and write it back into this list at its own index.
     */
    val mListOfMedia = ArrayList<Media>()
    val mListOfSelectedMedia = ArrayList<Media>()
    /**
     * Starts as the empty album. initData only switches its filter mode to images, and loadMedias
     * passes it to the storage query.
     */
    private var mAlbum: Album = Album.getEmptyAlbum()

    companion object {

        // Opens the screen in merge mode: no ACTION_CREATE_VIDEO extra is put, so initData leaves
        // the album filter alone.
        fun intent(activity: Activity) {
            Intent(activity, MediaSelectMergingActivity::class.java).apply {

                activity.startActivity(this)
            }
        }

        fun intentCreateVideo(activity: Activity) {
            Intent(activity, MediaSelectMergingActivity::class.java).apply {
                // initData checks only that this extra is present; the true value itself is never
                // read.
                putExtra(ACTION_CREATE_VIDEO, true)
                activity.startActivity(this)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_select_merging)

        // Initialize the Audience Network SDK
        AudienceNetworkAds.initialize(this)
        interstitialAd = InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID")
        // The banner is added to its container and starts loading at once. The interstitial loads
        // separately, through the listener set below.
        adView = AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        val adContainer = findViewById(com.evnelia.free.R.id.banner_container4) as LinearLayout
        adContainer.addView(adView)
        adView!!.loadAd()
        // Because onAdLoaded calls show, every later loadAd call leads to a display once its load
        // succeeds. That includes the call in onCancelSelectedListener.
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

        interstitialAd!!.loadAd()


        // Order matters: initData sets the mode and builds the adapters, initUI attaches them and
        // chooses the title, and loadMedias reads the mode to pick the query.
        initData()
        initUI()
        loadMedias()
        // The receiver stays registered until onDestroy, so a result that arrives while the user
        // is in another app still reaches this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver((mMessageReceiver),
                IntentFilter(EVENT_MERGE_VIDEO)
        );

    }

    private fun initData() {
        // Only the presence of the extra decides the mode, so intentCreateVideo switches to images
        // while intent() keeps the default filter.
        if (intent != null && intent.hasExtra(ACTION_CREATE_VIDEO)) {
            isCreateVideoFromPicture = true
            mAlbum.setFilterMode(FilterMode.IMAGES)
        }

        // Taps on grid items go to onClickListener. The long-click handler is empty, as is the
        // click handler for the selected strip below.
        mVideoSelectMergeAdapter = MediaSelectMergeAdapter(getActivity(), mListOfMedia, { media ->
            onClickListener(media)
        }, { media ->
            onLongClickListener(media)
        })

        mSelectedVideoAdapter = SelectedMediaAdapter(getActivity(), mListOfSelectedMedia, { media ->

            onClickSelectedListener(media)
        }, { media ->

            onCancelSelectedListener(media)
        })
    }

    /**
     * Handles the cancel action in the selected strip. It clears the item's flag, writes it back
     * at its index in mListOfMedia, removes it from the selection, redraws both adapters and
     * updates the hint.
     */
    private fun onCancelSelectedListener(media: Any) {
        if (media is Media) {
            var indexOf = mListOfMedia.indexOf(media)
            if (media.isSelected) {
                media.isSelected = false
            }

            mListOfMedia[indexOf] = media
            mVideoSelectMergeAdapter.updateValues(mListOfMedia)
            mVideoSelectMergeAdapter.notifyDataSetChanged()


            mListOfSelectedMedia.remove(media)
            mSelectedVideoAdapter.updateValues(mListOfSelectedMedia)
            mSelectedVideoAdapter.notifyDataSetChanged()
            setMsgText()
        }
        // Runs whether or not media is a Media. With the listener set in onCreate, a successful
        // load then shows the interstitial.
        interstitialAd!!.loadAd()
    }

    /**
     * Toggles one grid item: a second tap on the same item deselects it. The strip therefore keeps
     * tap order; for example, tapping A, B, then A leaves only B selected.
     */
    private fun onClickListener(media: Any) {
        if (media is Media) {
            var indexOf = mListOfMedia.indexOf(media)
            if (media.isSelected) {
                media.isSelected = false
                mListOfSelectedMedia.remove(media)
            } else {
                media.isSelected = true
                mListOfSelectedMedia.add(media)
            }

            mSelectedVideoAdapter.updateValues(mListOfSelectedMedia)
            mSelectedVideoAdapter.notifyDataSetChanged()

            mListOfMedia[indexOf] = media
            mVideoSelectMergeAdapter.notifyDataSetChanged()
            setMsgText()
            // Scrolls the strip to the newest entry. The size check stops it from scrolling to
            // position -1 once the last item is deselected.
            if (mListOfSelectedMedia.size > 0) {
                rv_selected_videos.smoothScrollToPosition(mListOfSelectedMedia.size - 1)
            }
        }
    }

    private fun onClickSelectedListener(media: Any) {

    }

    private fun onLongClickListener(media: Any) {

    }

    /**
     * The hint is visible only while nothing is selected.
     */
    private fun setMsgText() {
        if (mListOfSelectedMedia.size > 0) {
            txt_message_select_video.visibility = View.GONE
        } else {
            txt_message_select_video.visibility = View.VISIBLE
        }
    }

    private fun initUI() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            if (isCreateVideoFromPicture) {
                supportActionBar!!.title = getString(R.string.title_create_video)
            } else {
                supportActionBar!!.title = getString(R.string.title_video_merger)
            }

        }

        // Gives three columns in portrait and four otherwise. The same count goes to the spacing
        // decoration, so its 2 dp gaps match the grid columns.
        val columnCount: Int = columnsCount()
        val itemDecoration = GridSpacingItemDecoration(columnCount,
                CommonUtils.dpToPx(2, getActivity()), true)

        rv_videos.setHasFixedSize(true)
        rv_videos.layoutManager = StaggeredGridLayoutManager(columnCount,
                StaggeredGridLayoutManager.VERTICAL)
        rv_videos.itemAnimator = DefaultItemAnimator()
        rv_videos.addItemDecoration(itemDecoration)

        rv_videos.adapter = mVideoSelectMergeAdapter


        rv_selected_videos.setHasFixedSize(true)
        // The selected items show as a single horizontal row that is not reversed.
        rv_selected_videos.layoutManager = LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false)
        rv_selected_videos.itemAnimator = DefaultItemAnimator()

        rv_selected_videos.adapter = mSelectedVideoAdapter

        // Merge mode keeps the hint text set by the layout; image mode replaces it.
        if (isCreateVideoFromPicture) {
            txt_message_select_video.text = getString(R.string.msg_please_select_image_make_videos)
        }
    }

    @SuppressLint("RestrictedApi")
    fun onClick(view: View) {
        when (view.id) {
            R.id.fab_merge_videos -> {
                if (isCreateVideoFromPicture) {
                    if (mListOfSelectedMedia.size > 1) {
                        findViewById<FloatingActionButton>(R.id.fab_merge_videos).visibility = View.GONE
                        val intent = Intent(getActivity(), VideoEditActivity::class.java)
                        // A new ArrayList copy of the selection is put into the extra, so later
                        // changes to mListOfSelectedMedia do not change what is sent.
                        intent.putExtra(LIST_VIDEO, ArrayList(mListOfSelectedMedia))

                        startActivity(intent)
                        // Image mode leaves for the editor at once, with no service call and no
                        // broadcast to wait for.
                        finish()
                    } else {
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_please_select_more_than_two_picture))
                    }
                } else {
                    if (mListOfSelectedMedia.size > 1) {
                        // The loading group stays visible and the button stays hidden until
                        // mMessageReceiver gets a result. Only a failure result brings the button
                        // back.
                        group_loading.visibility = View.VISIBLE
                        findViewById<FloatingActionButton>(R.id.fab_merge_videos).visibility = View.GONE

                        val intent = Intent(getActivity(), CreateMergeExtractVideoService::class.java)
                        intent.putExtra(LIST_VIDEO, ArrayList(mListOfSelectedMedia))
                        // The result arrives as a EVENT_MERGE_VIDEO local broadcast handled by
                        // mMessageReceiver.
                        startService(intent)
                    } else {
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_please_select_more_than_two_videos))
                    }
                }
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar home arrow acts like the back button; every other item goes to the base
            // class.
            android.R.id.home -> {
                getActivity().onBackPressed()
                return true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    private fun getActivity(): Activity {
        return this
    }

    fun columnsCount(): Int {
        // Reads the current configuration, so when a rotation recreates the activity, the grid
        // gets the column count for the new orientation.
        val configuration = resources.configuration
        return if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            3
        } else 4
    }

    private fun loadMedias() {

        // Both branches build the same chain and differ only in the query. Image mode calls
        // getMediasFromStorage with the image-filtered album, and merge mode calls
        // getAllVideosFromStorage. The query runs on the io scheduler and each item is delivered
        // on the main thread, so the grid fills as items arrive.
        if (isCreateVideoFromPicture) {
            CPHelper.getMediasFromStorage(getActivity(), mAlbum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Media> {
                        override fun onNext(t: Media) {
                            // sizeInUnit is filled from the raw size before the adapter receives
                            // the item.
                            t.sizeInUnit = StorageUtil.convertStorage(t.size)
                            mVideoSelectMergeAdapter.add(t)
                        }

                        override fun onError(e: Throwable) {

                        }

                        // Completion only logs the list size; nothing on screen changes when
                        // loading ends.
                        override fun onComplete() {
                            Log.d(TAG, "onComplete = ")
                            Log.d(TAG, "Vidoes = " + mListOfMedia.size)

                        }

                        override fun onSubscribe(d: Disposable) {
                        }
                    })
        } else {
            CPHelper.getAllVideosFromStorage(getActivity(), mAlbum)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Media> {
                        override fun onNext(t: Media) {
                            t.sizeInUnit = StorageUtil.convertStorage(t.size)
                            mVideoSelectMergeAdapter.add(t)
                        }

                        override fun onError(e: Throwable) {

                        }

                        override fun onComplete() {
                            Log.d(TAG, "onComplete = ")
                            Log.d(TAG, "Vidoes = " + mListOfMedia.size)

                        }

                        override fun onSubscribe(d: Disposable) {
                        }
                    })
        }

    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate, so the receiver lives exactly as long as this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy()

    }

    /**
     * Failure is checked first, so an intent carrying both extras is treated as a failure. On
     * success the studio screen opens and this one finishes; an intent with neither extra changes
     * nothing.
     */
    val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        @SuppressLint("RestrictedApi")
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (intent.hasExtra(VIDEO_CREATE_FAILED)) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(getActivity(), getString(R.string.msg_video_merging_failed))
                    fab_merge_videos.visibility = View.VISIBLE
                } else {
                    if (intent.hasExtra(VIDEO_CREATED)) {
                        group_loading.visibility = View.GONE
                        CommonUtils.showToast(getActivity(), getString(R.string.msg_video_merging_success))
                        MyStudioActivity.intent(getActivity())
                        finish()
                    }
                }

            }
        }
    }
}
