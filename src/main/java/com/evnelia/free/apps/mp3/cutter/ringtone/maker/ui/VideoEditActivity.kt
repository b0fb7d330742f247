/*
 * Turns the media items passed in the launching intent into a looping photo slideshow preview,
 * lets the user change its filter, transition and background music, and records the result to an
 * mp4 in the app directory. onCreate sets up banner and interstitial ads, fills the filter and
 * transition lists, builds the player on a GL texture view and then loads the photos; that order
 * matters because loading uses the player. Each change to the transition or the photos stops the
 * player, builds a new PhotoMovie from the shared PhotoSource, applies the music again and
 * prepares, and playback starts from the prepared callback on the UI thread. The filter and
 * transition panels are inflated from view stubs on first use and closed by a tap above them.
 * Saving renders a fresh PhotoMovie through a recorder behind a progress dialog, then offers
 * create another, my studio or share.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout

import androidx.core.content.FileProvider

import com.deep.videotrimmer.utils.FileUtils
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.hw.photomovie.PhotoMovie
import com.hw.photomovie.PhotoMovieFactory
import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType.GRADIENT
import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS
import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType.SCALE
import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType.SCALE_TRANS
import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType.THAW
import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType.VERTICAL_TRANS
import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType.WINDOW
import com.hw.photomovie.PhotoMoviePlayer
import com.hw.photomovie.model.PhotoData
import com.hw.photomovie.model.PhotoSource
import com.hw.photomovie.model.SimplePhotoData
import com.hw.photomovie.record.GLMovieRecorder
import com.hw.photomovie.render.GLSurfaceMovieRenderer
import com.hw.photomovie.render.GLTextureMovieRender
import com.hw.photomovie.render.GLTextureView
import com.hw.photomovie.timer.IMovieTimer
import com.hw.photomovie.util.MLog
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_AUDIO_URI
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.LIST_VIDEO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.RC_SELECT_AUDIO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.AlertDialogHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterItem
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterType.CAMEO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterType.GRAY
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterType.KUWAHARA
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterType.LUT1
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterType.LUT2
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterType.LUT3
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterType.LUT4
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterType.LUT5
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterType.NONE
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.FilterType.SNOW
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.MovieFilterView
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.MovieTransferView
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.widget.TransferItem

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale

/**
 * Builds a photo slideshow from the media passed in LIST_VIDEO, previews it with a selectable
 * filter, transition and music, and records it to an mp4 file.
 */
class VideoEditActivity : BaseActivity(), IMovieTimer.MovieListener, View.OnClickListener {
    val TAG = VideoEditActivity::class.java.simpleName
    /**
     * Current preview movie; its photoSource holds the photo list that the later rebuilds read,
     * both on a transition change and in saveVideo.
     */
    var mPhotoMovie: PhotoMovie<*>? = null
    /**
     * File URI of the chosen track, set in onActivityResult; null means no music, and each rebuild
     * and saveVideo read it again.
     */
    var mMusicUri: Uri? = null
    /**
     * Transition chosen in the panel; startPlay, transition changes and saveVideo build their
     * PhotoMovie with it.
     */
    var mMovieType = HORIZONTAL_TRANS
    /**
     * Both panels stay null until their stub is inflated on first open, and dispatchTouchEvent
     * skips a panel that is still null.
     */
    private var mFilterView: MovieFilterView? = null
    private var mTransferView: MovieTransferView? = null
    /**
     * Filled in onCreate before any panel can open; the list order is the order shown in the
     * panel.
     */
    lateinit var mFilters: LinkedList<FilterItem>
    lateinit var mTransfers: LinkedList<TransferItem>
    /**
     * Created in initMoviePlayer; onResume, onPause and onPhotoPick use it, so it must exist
     * before they run.
     */
    private lateinit var mPhotoMoviePlayer: PhotoMoviePlayer
    /**
     * Output file of the latest save, read again by the record callback and by the share button.
     */
    var mOutPutFilePath: File? = null
    /**
     * Preview renderer bound to the GL texture view; filter selections go to it, and saveVideo
     * builds its recording renderer from it.
     */
    private var mMovieRenderer: GLSurfaceMovieRenderer? = null

    private lateinit var adView: AdView
    private lateinit var interstitialAd: InterstitialAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_edit)

        // The ads SDK is initialized before the interstitial and banner objects are created.
        AudienceNetworkAds.initialize(this)
        interstitialAd = InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID")

        adView = AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)

        // Find the Ad Container
        val adContainer = findViewById<LinearLayout>(com.evnelia.free.R.id.banner_container6)

        // Add the ad view to your activity layout
        adContainer.addView(adView)

        // Request an ad
        adView.loadAd()

        // The callbacks only log, except onAdLoaded, which shows the interstitial as soon as it
        // arrives, so it appears over this screen whenever loading finishes.
        interstitialAd.setAdListener(object : InterstitialAdListener {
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
            interstitialAd.show()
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

        // The listener is attached before loading starts, so onAdLoaded is in place to show the
        // ad.
        interstitialAd.loadAd()
        // Order matters: the lists must exist before a panel can open, and initMoviePlayer must
        // run before getPictureToCreateVideo, which uses the lateinit player; reading it earlier
        // throws UninitializedPropertyAccessException.
        initFilters()
        initTransfers()
        initMoviePlayer()
        getPictureToCreateVideo()
    }

    /**
     * The two panel buttons open their panels, music opens the audio picker with RC_SELECT_AUDIO,
     * which onActivityResult matches, and next records the video.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.movie_filter_txt -> onFilterClick()
            R.id.movie_transfer_txt -> onTransferClick()
            R.id.movie_music_txt -> AudioSelectActivity.intent(getActivity(), RC_SELECT_AUDIO)
            R.id.movie_next -> {
                saveVideo()
            }
        }
    }
    /**
     * Does nothing when the intent lacks LIST_VIDEO; otherwise each Media URI is turned into a
     * file path through FileUtils.getPath, in the intent's order, before the list goes to
     * onPhotoPick.
     */
    private fun getPictureToCreateVideo() {
        if (intent != null && intent.hasExtra(LIST_VIDEO)) {
            val list = intent.getParcelableArrayListExtra<Media>(LIST_VIDEO)
            val result = ArrayList<String>()
            list.forEach {
                result.add(FileUtils.getPath(getActivity(), it.uri))
            }
            onPhotoPick(result)
        }
    }
    /**
     * Ten filters; the first, NONE, is the item that takes the preview back to no filter.
     */
    private fun initFilters() {
        mFilters = LinkedList()
        mFilters.add(FilterItem(R.drawable.filter_default, "None", NONE))
        mFilters.add(FilterItem(R.drawable.gray, "BlackWhite", GRAY))
        mFilters.add(FilterItem(R.drawable.kuwahara, "Watercolour", KUWAHARA))
        mFilters.add(FilterItem(R.drawable.snow, "Snow", SNOW))
        mFilters.add(FilterItem(R.drawable.l1, "Lut_1", LUT1))
        mFilters.add(FilterItem(R.drawable.cameo, "Cameo", CAMEO))
        mFilters.add(FilterItem(R.drawable.l2, "Lut_2", LUT2))
        mFilters.add(FilterItem(R.drawable.l3, "Lut_3", LUT3))
        mFilters.add(FilterItem(R.drawable.l4, "Lut_4", LUT4))
        mFilters.add(FilterItem(R.drawable.l5, "Lut_5", LUT5))
    }

    /**
     * Seven transitions that share one icon; the type of the picked item becomes mMovieType.
     */
    private fun initTransfers() {
        mTransfers = LinkedList()
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Left Right", HORIZONTAL_TRANS))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Slide Up", VERTICAL_TRANS))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Window", WINDOW))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Gradient", GRADIENT))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Tranlation", SCALE_TRANS))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Thaw", THAW))
        mTransfers.add(TransferItem(R.mipmap.ic_video_effect, "Scale", SCALE))
    }

    /**
     * Builds the preview pipeline once: a GL texture renderer and a looping player that reports to
     * this activity's MovieListener methods, plus a prepared listener that starts playback. The
     * start goes through runOnUiThread, so it runs on the main thread whichever thread makes the
     * callback.
     */
    private fun initMoviePlayer() {
        mMovieRenderer = GLTextureMovieRender(findViewById<GLTextureView>(com.evnelia.free.R.id.mGLTextureView))
        addWaterMark()
        mPhotoMoviePlayer = PhotoMoviePlayer(getActivity())
        mPhotoMoviePlayer.setMovieRenderer(mMovieRenderer)
        mPhotoMoviePlayer.setMovieListener(this)
        mPhotoMoviePlayer.setLoop(true)
        mPhotoMoviePlayer.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {
            override fun onPrepared(moviePlayer: PhotoMoviePlayer, prepared: Int, total: Int) {
                MLog.i(TAG, "onPrepared")
                runOnUiThread { mPhotoMoviePlayer.start() }
            }

            override fun onError(moviePlayer: PhotoMoviePlayer) {
                MLog.i(TAG, "onPrepare ... onPrepare error")
            }

            override fun onPreparing(moviePlayer: PhotoMoviePlayer, progress: Float) {

            }

        })
    }

    /**
     * Inflates the filter panel from its ViewStub only on the first call, because a stub leaves
     * the view hierarchy once inflated and a second lookup would find nothing; later calls just
     * show the kept view. The panel stays GONE until show() runs, and the bottom bar is hidden
     * while the panel is open; dispatchTouchEvent brings the bar back.
     */
    public fun onFilterClick() {
        if (mFilterView == null) {
            val view = (findViewById<View>(com.evnelia.free.R.id.movie_menu_filter_stub) as ViewStub).inflate()
            mFilterView = view as MovieFilterView
            mFilterView?.let {
                it.visibility = View.GONE
                it.setItemList(mFilters)
                it.setFilterCallback(object : MovieFilterView.FilterCallback {
                    // Only the preview renderer receives the filter, and the player keeps running.
                    override fun onFilterSelect(item: FilterItem) {
                        mMovieRenderer?.setMovieFilter(item.initFilter())
                    }

                })
            }
        }
        findViewById<View>(com.evnelia.free.R.id.mBottomView).visibility = View.GONE
        mFilterView?.show()
    }

    /**
     * Same lazy stub inflation as onFilterClick, for the transition panel.
     */
    fun onTransferClick() {
        if (mTransferView == null) {
            val view = (findViewById<View>(com.evnelia.free.R.id.movie_menu_transfer_stub) as ViewStub).inflate()
            mTransferView = view as MovieTransferView
            mTransferView?.let {
                it.visibility = View.GONE
                it.setItemList(mTransfers)
                it.setTransferCallback(object : MovieTransferView.TransferCallback {
                    // A new transition needs a new movie: the player is stopped, a PhotoMovie of
                    // the chosen type is generated from the current photo source, any music is set
                    // again on the new data source, and prepare() fires the listener below, which
                    // restarts playback on the UI thread.
                    override fun onTransferSelect(item: TransferItem) {
                        mMovieType = item.type
                        mPhotoMoviePlayer.stop()

                        mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(mPhotoMovie?.photoSource, mMovieType)
                        mPhotoMoviePlayer.setDataSource(mPhotoMovie)
                        if (mMusicUri != null) {
                            mPhotoMoviePlayer.setMusic(getActivity(), mMusicUri)
                        }
                        mPhotoMoviePlayer.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {
                            override fun onPrepared(moviePlayer: PhotoMoviePlayer, prepared: Int, total: Int) {
                                getActivity().runOnUiThread {
                                    mPhotoMoviePlayer.start()
                                }
                            }

                            override fun onError(moviePlayer: PhotoMoviePlayer) {
                                MLog.i(TAG, "onPrepare onPrepare error")
                            }

                            override fun onPreparing(moviePlayer: PhotoMoviePlayer, progress: Float) {

                            }

                        })
                        mPhotoMoviePlayer.prepare()
                    }
                })
            }
        }
        findViewById<View>(com.evnelia.free.R.id.mBottomView).visibility = View.GONE
        mTransferView?.show()
    }

    override fun onMovieStarted() {

    }

    override fun onMoviedPaused() {

    }

    override fun onMovieResumed() {

    }

    override fun onMovieUpdate(elapsedTime: Int) {

    }

    override fun onMovieEnd() {

    }

    /**
     * Resumes the GL view before starting the player; this relies on initMoviePlayer having run in
     * onCreate.
     */
    override fun onResume() {
        super.onResume()
        findViewById<GLTextureView>(com.evnelia.free.R.id.mGLTextureView).onResume()
        mPhotoMoviePlayer.start()
    }


    /**
     * The reverse of onResume: playback pauses before the GL view does, and super is called last.
     */
    override fun onPause() {
        mPhotoMoviePlayer.pause()
        findViewById<GLTextureView>(com.evnelia.free.R.id.mGLTextureView).onPause()
        super.onPause()
    }

    /**
     * Each path becomes a SimplePhotoData in list order, and the list becomes the PhotoSource that
     * later rebuilds reuse. The reload path stops the player, builds a movie with
     * HORIZONTAL_TRANS, applies any chosen music again and prepares, and playback starts from the
     * prepared callback.
     */
    fun onPhotoPick(photos: ArrayList<String>) {
        val dataList = ArrayList<PhotoData>(photos.size)
        for (file in photos) {
            dataList.add(SimplePhotoData(getActivity(), file, 2))
        }
        val photoSource = PhotoSource(dataList)
        if (mPhotoMoviePlayer == null) {
            startPlay(photoSource)
        } else {
            mPhotoMoviePlayer.stop()
            mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(photoSource, HORIZONTAL_TRANS)
            mPhotoMoviePlayer.setDataSource(mPhotoMovie)
            if (mMusicUri != null) {
                mPhotoMoviePlayer.setMusic(getActivity(), mMusicUri)
            }
            mPhotoMoviePlayer.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {
                override fun onPrepared(moviePlayer: PhotoMoviePlayer, prepared: Int, total: Int) {
                    runOnUiThread { mPhotoMoviePlayer.start() }
                }

                override fun onError(moviePlayer: PhotoMoviePlayer) {
                    MLog.i("onPrepare", "onPrepare error")
                }

                override fun onPreparing(moviePlayer: PhotoMoviePlayer, progress: Float) {

                }

            })

            mPhotoMoviePlayer.prepare()
        }

    }

    /**
     * Returns this activity; the anonymous listeners call it because this inside them means the
     * listener object.
     */
    fun getActivity(): Activity {
        return this
    }

    /**
     * Builds the movie with the current mMovieType and prepares it; playback then starts from the
     * prepared listener set on the player.
     */
    private fun startPlay(photoSource: PhotoSource) {
        mPhotoMovie = PhotoMovieFactory.generatePhotoMovie(photoSource, mMovieType)
        mPhotoMoviePlayer.setDataSource(mPhotoMovie)
        mPhotoMoviePlayer.prepare()
    }

    private fun addWaterMark() {

    }

    /**
     * Closes a panel on a tap outside it: on a finger down, an open panel whose area does not hold
     * the touch is hidden, the bottom bar is shown again and the event is consumed, so the tap
     * does not also reach the views underneath. The filter panel is checked first and returns by
     * itself, and other actions and taps inside a panel pass through normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            mFilterView?.let {
                if (it.visibility == View.VISIBLE) {
                    if (!checkInArea(it, ev)) {
                        it.hide()
                        findViewById<View>(com.evnelia.free.R.id.mBottomView).visibility = View.VISIBLE
                        return true
                    }
                }
            }
            mTransferView?.let {
                if (it.visibility == View.VISIBLE) {
                    if (!checkInArea(it, ev)) {
                        it.hide()
                        findViewById<View>(com.evnelia.free.R.id.mBottomView).visibility = View.VISIBLE
                        return true
                    }
                }
            }

        }

        return super.dispatchTouchEvent(ev)
    }

    /**
     * Checks only the vertical position: the touch counts as inside when its raw Y is below the
     * view's top edge in the window. With the panel's top at 1400, a tap at rawY 900 is outside
     * and closes it, while a tap at 1500 is inside.
     */
    private fun checkInArea(filterView: View, ev: MotionEvent): Boolean {
        val location = IntArray(2)
        filterView.getLocationInWindow(location)
        return ev.rawY > location[1]
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The extra holds a file path, which is turned into a file URI. It is applied to the
            // running preview at once and kept for transition changes and saving.
            RC_SELECT_AUDIO -> if (data != null && data.hasExtra(EXTRA_AUDIO_URI)) {
                val path = data.getStringExtra(EXTRA_AUDIO_URI)
                mMusicUri = Uri.fromFile(File(path!!))
                if (mMusicUri != null) {
                    mPhotoMoviePlayer.setMusic(getActivity(), mMusicUri)
                }
            }

        }
    }

    /**
     * Pauses the preview and shows a progress dialog that cannot be cancelled, then records a
     * separate PhotoMovie built from the same photos and transition, at the preview view's size.
     * Larger frames get double the bitrate: 1080 by 1920 is 2,073,600 pixels, above 1,500,000, so
     * 8,000,000, while 720 by 1280 is 921,600, so 4,000,000.
     */
    fun saveVideo() {
        mPhotoMoviePlayer.pause()
        val progressDialog = ProgressDialog(getActivity())
        progressDialog.setMessage(getString(R.string.msg_save_video))
        progressDialog.max = 100
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog.setCancelable(false)
        progressDialog.show()

        val startRecodTime = System.currentTimeMillis()
        val recorder = GLMovieRecorder(getActivity())
        mOutPutFilePath = initVideoFile()
        val outputVideoWidth: Int
        val outputVideoHeight: Int
        val view = findViewById<GLTextureView>(com.evnelia.free.R.id.mGLTextureView)
        val videoBitrate: Int
        if (view.width * view.height > 1500000) {
            videoBitrate = 8000000
        } else {
            videoBitrate = 4000000
        }
        outputVideoWidth = view.width
        outputVideoHeight = view.height
        recorder.configOutput(outputVideoWidth, outputVideoHeight, videoBitrate, 30, 1, mOutPutFilePath?.getAbsolutePath())
        // Built fresh rather than reusing mPhotoMovie, which stays with the preview player.
        val photoMovie = PhotoMovieFactory.generatePhotoMovie(mPhotoMovie?.photoSource, mMovieType)
        // The recording renderer is created from the preview renderer, the one that filter
        // selections were applied to.
        val movieRenderer = GLSurfaceMovieRenderer(mMovieRenderer)
        movieRenderer.setPhotoMovie(photoMovie)
        var musicPath: String? = null
        if (mMusicUri != null) {
            musicPath = FileUtils.getPath(getActivity(), mMusicUri)
        }

        // Music is added only when its path resolved to a non-empty string and the device runs API
        // 18 or higher; otherwise setMusic is not called.
        if (!TextUtils.isEmpty(musicPath) && Build.VERSION.SDK_INT >= 18) {
            recorder.setMusic(musicPath)
        }

        recorder.setDataSource(movieRenderer)
        recorder.startRecord(object : GLMovieRecorder.OnRecordListener {
            // Logs the elapsed milliseconds and closes the dialog. On success the file is passed
            // to the media scanner so it shows up in media apps, and then the follow-up dialog
            // opens; on failure a toast shows. An audio exception is reported on its own, even
            // when the video itself succeeded.
            override fun onRecordFinish(success: Boolean) {
                val finishTime = System.currentTimeMillis()
                MLog.i(TAG, "Record record:" + (finishTime - startRecodTime))
                progressDialog.dismiss()
                if (success) {
                    mOutPutFilePath?.let {
                        CommonUtils.notifyMediaStoreScannerService(getActivity(), Uri.fromFile(it))
                    }
                    showDialogeShareCreateAnother()
                } else {
                    CommonUtils.showToast(getActivity().applicationContext, "record error!")
                }

                if (recorder.audioRecordException != null) {
                    CommonUtils.showToast(getActivity().applicationContext, "record audio failed:" + recorder.audioRecordException.toString())
                }
            }

            override fun onRecordProgress(recordedDuration: Int, totalDuration: Int) {
                // The float division keeps small ratios from truncating to zero: 3000 of 12000
                // gives 0.25, times 100, so 25.
                progressDialog.setProgress((recordedDuration.toFloat() / totalDuration * 100).toInt())
            }

        })
    }

    /**
     * Offers three choices after a save: create another just closes this screen, my studio opens
     * MyStudioActivity and then closes, and share sends the saved file. The share URI comes from
     * FileProvider with the authority packageName plus .provider, which must match a provider
     * declared for the app or getUriForFile throws.
     */
    private fun showDialogeShareCreateAnother() {
        val alertDialogHelper = AlertDialogHelper(getActivity())
        alertDialogHelper.setCallBack(object : AlertDialogHelper.AlertDialogListener {
            override fun onPositiveClick(from: Int) {
                finish()
            }

            override fun onNegativeClick(from: Int) {
                MyStudioActivity.intent(getActivity())
                finish()
            }

            override fun onNeutralClick(from: Int) {
                mOutPutFilePath?.let {
                    val uri = FileProvider.getUriForFile(getActivity(),
                            packageName + ".provider",
                            it)
                    CommonUtils.shareFile(getActivity(), uri, "video/*")
                }
            }
        })
        val title = getString(R.string.app_name)
        val message = getString(R.string.msg_choose_action)
        val positiveBtn = getString(R.string.action_create_another)
        val negativeBtn = getString(R.string.action_my_studio)
        val neutralBtn = getString(R.string.action_share)
        alertDialogHelper.showAlertDialog(title, message, positiveBtn, negativeBtn, neutralBtn, 1, false)
    }

    /**
     * Names the file from the app name and a timestamp down to the second, which fills the %s in
     * the pattern, and places it in the app's main directory; the English locale keeps the digits
     * ASCII.
     */
    private fun initVideoFile(): File {
        val outputDir = FileUtils.getAppMainDirectory(getActivity())
        val outPutFileName = getString(R.string.app_name) + "_movie_%s.mp4"
        val format = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH)
        val curTime = format.format(System.currentTimeMillis())
        return File(outputDir, String.format(outPutFileName, curTime))
    }

    /**
     * Closes the screen directly through finish() instead of the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }
}
