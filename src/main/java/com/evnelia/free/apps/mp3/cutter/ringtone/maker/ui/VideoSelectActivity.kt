/*
 * Shows a grid of the device's videos, loaded in the background, and lets the user either open one
 * in the trimmer or send it to a background service that pulls out its audio. Which of the two
 * happens is set by whether the activity was started through intentExtractAudio. onCreate sets up
 * the ads, then initData picks the mode and builds the adapter, initUI attaches that adapter to
 * the grid, and loadMedias fills it. In extract mode a tap starts CreateMergeExtractVideoService
 * and shows a loading overlay, and mMessageReceiver hides the overlay again when the service
 * broadcasts its outcome. In trim mode a successful trimmer result triggers a fresh scan.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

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
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.deep.videotrimmer.utils.FileUtils
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.AUDIO_CREATED
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.AUDIO_EXTRACT_FAILED
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EVENT_EXTRACT_AUDIO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_DURATION
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_EXTRACT_AUDIO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_MEDIA
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_VIDEO_PATH
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.RC_TRIM
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.provider.CPHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.misc.GridSpacingItemDecoration
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.service.CreateMergeExtractVideoService
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter.PictureVideoAdapter
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.StorageUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_video_gallery_view.*

class VideoSelectActivity : BaseActivity() {

    // Built in initData around mListOfVideos, and lateinit until then, so initUI and loadMedias
    // must run after initData.
    lateinit var mVideosAdapter: PictureVideoAdapter

    // onActivityResult clears this list and hands it back to the adapter through updateValues
    // before each rescan.
    lateinit var mListOfVideos: ArrayList<Media>

    // Chooses what a tap does: true sends the video to the extraction service, false opens the
    // trimmer. It is set once, in initData.
    private var isExtractVideo = false

    val TAG: String = VideoSelectActivity::class.java.simpleName


    // Loaded only from trimVideo, and its listener shows it as soon as loading finishes.
    private var interstitialAd: InterstitialAd? = null

    // Replaced in initData by the all-media album with a video filter, and that album is the one
    // loadMedias passes to CPHelper.
    private var mAlbum = Album.getEmptyAlbum()

    // Banner placed in banner_container5 and loaded once, in onCreate.
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_gallery_view)
        // The ad SDK is initialised before either ad object is created.
        AudienceNetworkAds.initialize(this);

        interstitialAd = InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");

        adView = AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        // The container id comes from the com.evnelia.free R class, not from this package's R.
        val adContainer = findViewById(com.evnelia.free.R.id.banner_container5) as LinearLayout
        adContainer.addView(adView)
        adView!!.loadAd()

        interstitialAd!!.setAdListener( object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial displayed callback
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

            // Each loadAd call in trimVideo ends here on success, so the interstitial is shown as
            // soon as it has loaded.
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
                // Interstitial ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!")
            }
        })

        // initData must come first, because initUI attaches mVideosAdapter and loadMedias adds to
        // it, and both calls need it to be set.
        initData()
        initUI()
        loadMedias()
        // The receiver stays registered until onDestroy, so a result that arrives while the user
        // is in another app still reaches this screen.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver,
                        IntentFilter(EVENT_EXTRACT_AUDIO))
    }

    private fun initUI() {
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = getString(R.string.title_select_video)
        }

        val spanCount = columnsCount()
        // The 2 dp gap passes through dpToPx and applies to the same span count as the layout
        // manager.
        val spacing = GridSpacingItemDecoration(spanCount, CommonUtils.dpToPx(2, activity), true)
        // A staggered grid lets each cell keep its own height instead of lining up rows.
        rv_vidoes.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        rv_vidoes.itemAnimator = DefaultItemAnimator()
        rv_vidoes.addItemDecoration(spacing)
        // Tells RecyclerView that changes to the adapter's contents do not change the size of the
        // grid view itself.
        rv_vidoes.setHasFixedSize(true)
        rv_vidoes.adapter = mVideosAdapter
    }

    private fun initData() {
        // Only the presence of the extra counts, not its value, so an EXTRA_EXTRACT_AUDIO extra set
        // to false still selects extract mode.
        if (intent != null && intent.hasExtra(EXTRA_EXTRACT_AUDIO))
            isExtractVideo = true
        else
            isExtractVideo = false

        // Starts from the album that holds all media and narrows it to videos with the filter
        // mode.
        mAlbum = Album.getAllMediaAlbum()
        mAlbum.filterMode = FilterMode.VIDEO
        mListOfVideos = ArrayList()
        // Both listeners receive an Any?, and onClickListener acts on it only when it is a Media.
        mVideosAdapter = PictureVideoAdapter(context = activity, list = mListOfVideos,
                clickListener = {
                    onClickListener(it)
                },
                longClickListener = {
                    onLongClickListener(it)
                })

    }

    private fun onClickListener(action: Any?) {
        if (action is Media) {
            Log.d(TAG, "Media  = " + action.file.absoluteFile)
            if (isExtractVideo) {
                // Only one service task runs at a time. If CreateMergeExtractVideoService is
                // already running, the tap only shows a wait toast and nothing is queued.
                if (!CommonUtils.isMyServiceRunning(activity, CreateMergeExtractVideoService::class.java)) {
                    // The overlay stays up until mMessageReceiver gets a failure or a success
                    // broadcast.
                    group_loading.visibility = View.VISIBLE
                    val intent = Intent(activity, CreateMergeExtractVideoService::class.java)
                    // The service receives the Media object itself and the same EXTRA_EXTRACT_AUDIO
                    // flag the activity was opened with.
                    intent.putExtra(EXTRA_MEDIA, action)
                    intent.putExtra(EXTRA_EXTRACT_AUDIO, true)
                    startService(intent)
                } else {
                    CommonUtils.showToast(activity, getString(R.string.msg_please_wait_other_task_running))
                }

            } else {
                trimVideo(action)
            }
        }
    }

    private fun onLongClickListener(action: Any?) {
    }


    // Resolves a file path from the media's uri and passes it to the trimmer with the video's
    // duration. The result returns to onActivityResult under RC_TRIM. It is reached only from
    // onClickListener, with a non-null Media.
    private fun trimVideo(action: Media?) {
        val intent = Intent(activity, VideoTrimmerActivity::class.java)
        intent.putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(activity, action!!.uri))
        intent.putExtra(EXTRA_DURATION, action.duration)
        startActivityForResult(intent, RC_TRIM)
        // The ad load starts after the trimmer has been launched, so the interstitial appears over
        // whatever screen is in front when it loads.
        interstitialAd!!.loadAd();
    }


    private fun loadMedias() {
        // The scan runs on an io thread and each video is delivered on the main thread, so the
        // callbacks below can touch views directly.
        CPHelper.getAllVideosFromStorage(activity, mAlbum).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Media> {
            override fun onSubscribe(d: Disposable) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onNext(media: Media) {
                // The spinner hides as soon as the first video arrives, not at the end of the
                // scan.
                progressBar.visibility = View.GONE
                // The byte size is turned into a display string before the adapter receives the
                // media.
                media.sizeInUnit = StorageUtil.convertStorage(media.size)
                mVideosAdapter.add(media)
            }

            override fun onError(e: Throwable) {
                progressBar.visibility = View.GONE
                // A failed scan shows the empty message even if some videos were added before the
                // error.
                txt_no_media.visibility = View.VISIBLE
                Log.d(TAG, "Error = " + e.message)
            }

            override fun onComplete() {
                progressBar.visibility = View.GONE
                // The adapter's mediaList is checked here, so a scan that delivered nothing leaves
                // txt_no_media visible.
                if (mVideosAdapter.mediaList.size > 0)
                    txt_no_media.visibility = View.GONE
                else
                    txt_no_media.visibility = View.VISIBLE

                Log.d(TAG, "onComplete = ")
                Log.d(TAG, "Vidoes = " + mListOfVideos.size);
            }
        })
    }


    // Lets the lambdas and anonymous objects in this class refer to this activity without a
    // qualified this.
    private val activity: Activity
        get() = this


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The Up arrow in the toolbar behaves like Back.
                activity.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On RESULT_OK from the trimmer the grid is emptied and rescanned so the newly trimmed
        // file is listed.
        if (requestCode == RC_TRIM && resultCode == Activity.RESULT_OK) {
            mListOfVideos.clear()
            // The adapter is pointed at the now empty list and redrawn, so the old entries
            // disappear before loadMedias adds the new scan.
            mVideosAdapter.updateValues(mListOfVideos)
            mVideosAdapter.notifyDataSetChanged()
            loadMedias()
        }
    }

    // The orientation is read on each call, but initUI calls this only once, so the column count
    // matches the orientation at creation.
    fun columnsCount(): Int {
        return if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            3
        } else {
            4
        }
    }

    // The service's results arrive as EVENT_EXTRACT_AUDIO broadcasts, and the extra that is
    // present selects the outcome.
    val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                // Failure is checked first, so an intent that carries both extras is treated as a
                // failure.
                if (intent.hasExtra(AUDIO_EXTRACT_FAILED)) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(activity, getString(R.string.msg_video_has_no_audio_stream))
                } else if (intent.hasExtra(AUDIO_CREATED)) {
                    group_loading.visibility = View.GONE
                    CommonUtils.showToast(activity, getString(R.string.msg_audio_extracted_from_video))
                    // Only on success does the user move on to the audio studio screen. On failure
                    // they stay here and can pick another video.
                    AudioSelectActivity.intentAudioStudioActivity(activity)
                }
            }
        }

    }

    override fun onDestroy() {
        // Pairs with the registration at the end of onCreate, so the receiver lives exactly as
        // long as the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    companion object {

        /**
         * Opens the screen in trim mode, because no EXTRA_EXTRACT_AUDIO is added.
         */
        fun intent(activity: Activity) {
            activity.startActivity(Intent(activity, VideoSelectActivity::class.java))
        }

        /**
         * Opens the screen in extract mode. The true value is not read, since initData checks only
         * whether the extra is there.
         */
        fun intentExtractAudio(activity: Activity) {
            val intent = Intent(activity, VideoSelectActivity::class.java)
            intent.putExtra(EXTRA_EXTRACT_AUDIO, true)
            activity.startActivity(intent)
        }
    }
}
