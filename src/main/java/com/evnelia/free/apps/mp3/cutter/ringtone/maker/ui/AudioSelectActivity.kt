/*
 * Lists audio files found on the device and, depending on how it was launched, either returns a
 * picked file's path to the caller, opens the trimmer on it, or offers play and delete for files
 * in the app's own audio folder. onCreate sets up a banner and an interstitial ad, then reads the
 * launch extras, builds the adapter and toolbar, and streams media in on a background thread. Each
 * item reaches the adapter as it arrives. When the stream completes, a JcAudio playlist is built
 * in the same order, so a row's index in mListAudioMedia is also its playlist index. The adapter's
 * selected-play index marks the playing row and is reset to -1 whenever the player pauses or
 * stops.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.deep.videotrimmer.utils.FileUtils
import com.example.jean.jcplayer.JcPlayerManagerListener
import com.example.jean.jcplayer.general.JcStatus
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener
import com.example.jean.jcplayer.model.JcAudio
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_AUDIO_URI
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.RC_AUDIO_TRIM
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.data.StorageHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.provider.CPHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.adapter.AudioAdapter
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.AlertDialogHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.RealPathUtil
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.StorageUtil

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_audio_select.*

import java.io.File

/**
 * Acts as the player's listener and its invalid-path listener, so playback state changes flow back
 * here to update the highlighted row.
 */
class AudioSelectActivity : BaseActivity(), OnInvalidPathListener, JcPlayerManagerListener {

    val TAG: String = AudioSelectActivity::class.java.simpleName

    lateinit var mAudioAdapter: AudioAdapter
    /**
     * Handed to the adapter at construction and read back once loading completes to build
     * jcAudios. Its indexes must stay aligned with jcAudios for play and delete to hit the right
     * file.
     */
    var mListAudioMedia: ArrayList<Media> = ArrayList()
    /**
     * Set to audio filtering in initData. In studio mode its path is set to the app audio
     * directory just before the query.
     */
    private var mAlbum: Album = Album.getEmptyAlbum()

    /**
     * Both flags can be true at once. On click the cutter flag is checked first, but the title and
     * the choice of media query look only at isAudioStudio.
     */
    private var isCutAudio: Boolean = false
    private var isAudioStudio: Boolean = false

    private var interstitialAd: InterstitialAd? = null
    private var adView: AdView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_select)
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
        val adContainer = findViewById<LinearLayout>(com.evnelia.free.R.id.banner_container1)

        // Add the ad view to your activity layout
        adContainer.addView(adView)
        adView!!.loadAd()


        // Set the AdListener.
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
                Log.e(
                    TAG,
                    "Interstitial ad failed to load: " + adError.errorMessage
                )
            }

            // The interstitial is shown as soon as a load finishes, so every later loadAd call,
            // including those after list taps, leads to another display.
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
        // Order matters: initUI attaches the lateinit adapter and reads isAudioStudio for the
        // title, and loadMedias adds to that adapter, so initData must run first.
        initData()
        initUI()
        loadMedias()
    }

    private fun initData() {
        // Only the presence of each extra is tested, not its boolean value.
        if (intent != null && intent.hasExtra(KEY_INTENT_CUTTER)) {
            isCutAudio = true
        }

        if (intent != null && intent.hasExtra(KEY_INTENT_AUDIO_STUDIO)) {
            isAudioStudio = true
        }

        this.mAlbum.filterMode = FilterMode.AUDIO

        // Row taps go to onClickListener and play/pause taps go to onPlayPauseListener. Both
        // receive the row's Media as an untyped value.
        mAudioAdapter = AudioAdapter(this.activity, mListAudioMedia,
            { action -> this.onClickListener(action) },
            { action -> this.onPlayPauseListener(action) })
    }

    private fun initUI() {
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

            if (!isAudioStudio) {
                supportActionBar!!.title = getString(R.string.label_select_audio)
            } else {
                supportActionBar!!.title = getString(R.string.label_audios)
            }
        }

        rv_audios.setHasFixedSize(true)
        rv_audios.layoutManager = LinearLayoutManager(this.activity)
        rv_audios.itemAnimator = DefaultItemAnimator()
        rv_audios.adapter = mAudioAdapter
        // With this registration, onPaused and onStopped can clear the playing highlight.
        jcplayer.jcPlayerManagerListener = this
    }

    /**
     * Toggles playback for a tapped row by finding its index with indexOf and using that same
     * index in the player's playlist. For example, with row 2 playing, tapping row 2 pauses and
     * sets the selection to -1, while tapping row 3 plays playlist entry 3 and selects 3.
     */
    private fun onPlayPauseListener(action: Any) {
        if (action is Media) {
            val position = mListAudioMedia.indexOf(action)

            if (position == mAudioAdapter.getSelectedPlayAudio()) {
                jcplayer.pause()
                mAudioAdapter.setSelectedPlayAudio(-1)
            } else {
                // The playlist is null until initPlaylist runs when loading completes, so a tap
                // before then starts nothing and only redraws.
                val audios: List<JcAudio>? = jcplayer.myPlaylist
                if (audios != null) {
                    val audio = audios[position]
                    if (audio != null) {
                        jcplayer.playAudio(audio)
                        mAudioAdapter.setSelectedPlayAudio(position)
                    }
                }
            }

            // Writes the same object back at its index, then redraws every row so the old
            // highlight clears and the new one shows.
            mListAudioMedia[position] = action
            mAudioAdapter.notifyDataSetChanged()
        }
        // A fresh interstitial load is requested after every play/pause tap, whether or not the
        // action was a Media.
        interstitialAd!!.loadAd()
    }

    /**
     * Mode is decided by the launch extras. Cutter is checked first, so it wins if both extras are
     * set. The plain picker returns the file path under EXTRA_AUDIO_URI with RESULT_OK and
     * finishes; only a caller that used intent() receives it.
     */
    private fun onClickListener(action: Any) {
        // Non-Media values do nothing here except the ad load at the end.
        if (action is Media) {
            if (isCutAudio) {
                // The trimmer is started for a result with RC_AUDIO_TRIM, and this list stays open
                // behind it.
                AudioTrimmerActivity.intent(this.activity, action, RC_AUDIO_TRIM)

            } else if (isAudioStudio) {
                val alertHelper = AlertDialogHelper(this.activity)
                alertHelper.setCallBack(object : AlertDialogHelper.AlertDialogListener {
                    // The Play button repeats the same toggle as onPlayPauseListener, using the
                    // index of the chosen item.
                    override fun onPositiveClick(from: Int) {
                        val position = mListAudioMedia.indexOf(action)

                        if (position == mAudioAdapter.getSelectedPlayAudio()) {
                            jcplayer.pause()
                            mAudioAdapter.setSelectedPlayAudio(-1)
                        } else {
                            val audios: List<JcAudio>? = jcplayer.myPlaylist
                            if (audios != null) {
                                val audio = audios[position]
                                if (audio != null) {
                                    jcplayer.playAudio(audio)
                                    mAudioAdapter.setSelectedPlayAudio(position)
                                }
                            }
                        }

                        mListAudioMedia[position] = action
                        mAudioAdapter.notifyDataSetChanged()
                    }

                    // The file on disk is deleted first, using the path resolved from the item's
                    // URI. The entry is then dropped from the list, from the playlist once it is
                    // built, and from the playing row's index, and every row is redrawn.
                    override fun onNeutralClick(from: Int) {
                        StorageHelper.deleteFile(activity,
                            File(RealPathUtil.getPathFromUri(activity, mListAudioMedia[mListAudioMedia.indexOf(action)].uri)))

                        val position = mListAudioMedia.indexOf(action)
                        // jcAudios is empty if loading has not completed. Otherwise the same index
                        // is removed and the player is given the shortened playlist, keeping both
                        // lists aligned.
                        if (jcAudios.isNotEmpty()) {
                            jcAudios.removeAt(position)
                            jcplayer.initPlaylist(jcAudios, this@AudioSelectActivity)
                        }
                        // Keeps the highlight on the same file after the removal. With row 4
                        // playing, deleting row 1 moves the selection to 3, deleting row 4 clears
                        // it to -1, and deleting row 6 leaves it at 4.
                        val playing = mAudioAdapter.getSelectedPlayAudio()
                        if (position < playing) {
                            mAudioAdapter.setSelectedPlayAudio(playing - 1)
                        } else if (position == playing) {
                            mAudioAdapter.setSelectedPlayAudio(-1)
                        }

                        // Update list
                        mListAudioMedia.removeAt(mListAudioMedia.indexOf(action))
                        mAudioAdapter.notifyDataSetChanged()
                    }

                    // Cancel only closes the dialog.
                    override fun onNegativeClick(from: Int) {

                    }

                })

                // The callback is set before the dialog is shown, so any button press reaches the
                // listener above. The title, message and three button labels come from string
                // resources.
                alertHelper.showAlertDialog(getString(R.string.app_name),
                    getString(R.string.msg_choose_action),
                    getString(R.string.action_play),
                    getString(R.string.action_cancel),
                    getString(R.string.action_delete))

            } else {
                // Select audio completed -> pass data into caller
                val returnIntent = Intent()
                // The value stored under EXTRA_AUDIO_URI is a filesystem path resolved from the
                // item's URI, not the URI itself.
                returnIntent.putExtra(EXTRA_AUDIO_URI, FileUtils.getPath(activity, action.uri))
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }
        interstitialAd!!.loadAd()
    }

    /**
     * The toolbar's up arrow is handled as a back press. Any other item falls through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity.onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns this activity, for calls that need an Activity reference.
     */
    private val activity: Activity
        get() = this

    /**
     * The two branches differ in query source and in player visibility. Non-studio mode reads
     * audio from the whole of storage and leaves the player's visibility unchanged. Both error
     * callbacks are empty, so a failed query keeps whatever rows arrived and builds no playlist.
     */
    private fun loadMedias() {
        if (!isAudioStudio) {
            CPHelper.getMediasFromStorage(this.activity, mAlbum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Media> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(media: Media) {
                        // Each size is converted to a display string before the row is added, so
                        // it is ready when the row binds.
                        media.sizeInUnit = StorageUtil.convertStorage(media.size)
                        this@AudioSelectActivity.mAudioAdapter.add(media)

                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {
                        // Runs on the main thread after the last item. It builds one JcAudio per
                        // row in list order, with the path resolved from each URI.
                        for (audio in mListAudioMedia) {
                            this@AudioSelectActivity.jcAudios.add(
                                JcAudio.createFromFilePath(audio.name, RealPathUtil.getPathFromUri(activity, audio.uri))
                            )
                        }

                        jcplayer.initPlaylist(this@AudioSelectActivity.jcAudios, this@AudioSelectActivity)
                        Log.d(TAG, "onComplete = ")

                        Log.d(TAG, "Vidoes = " + this@AudioSelectActivity.mListAudioMedia.size)
                    }
                })
        } else {
            // Audio studio lists the app's own audio directory
            mAlbum.path = FileUtils.getAppAudioDirectory(this.activity).absolutePath
            CPHelper.getAudioMediaFromStorage(this.activity, mAlbum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Media> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // Same per-item handling as the storage branch: size converted, then the row
                    // added.
                    override fun onNext(media: Media) {
                        media.sizeInUnit = StorageUtil.convertStorage(media.size)
                        this@AudioSelectActivity.mAudioAdapter.add(media)
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                        for (audio in mListAudioMedia) {
                            this@AudioSelectActivity.jcAudios.add(
                                JcAudio.createFromFilePath(audio.name, RealPathUtil.getPathFromUri(activity, audio.uri))
                            )
                        }

                        try {
                            // The player is shown only when the app folder has files. Any
                            // exception from initPlaylist is caught and printed, and loading still
                            // finishes.
                            if (jcAudios.size > 0) {
                                jcplayer.visibility = View.VISIBLE
                                jcplayer.initPlaylist(this@AudioSelectActivity.jcAudios, this@AudioSelectActivity)
                            } else {
                                jcplayer.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        Log.d(TAG, "onComplete = ")
                        Log.d(TAG, "Vidoes = " + this@AudioSelectActivity.mListAudioMedia.size)
                    }
                })
        }
    }

    /** Implement JcPlayerManagerListener **/
    val jcAudios: ArrayList<JcAudio> = ArrayList()
    /**
     * Preparation, resume, progress and completion events need no UI change here.
     */
    override fun onPreparedAudio(status: JcStatus) {}

    /**
     * runOnUiThread keeps the adapter update on the main thread whatever thread the player reports
     * from. Clearing the selection removes the playing highlight from every row.
     */
    override fun onPaused(status: JcStatus) {
        runOnUiThread(Runnable {
            mAudioAdapter.setSelectedPlayAudio(-1)
            mAudioAdapter.notifyDataSetChanged()
        })
    }

    override fun onContinueAudio(status: JcStatus) {}

    override fun onPlaying(status: JcStatus) {}

    override fun onTimeChanged(status: JcStatus) {}

    override fun onCompletedAudio() {}

    /**
     * Handled the same way as a pause: the highlight is cleared on the main thread.
     */
    override fun onStopped(status: JcStatus) {
        runOnUiThread(Runnable {
            mAudioAdapter.setSelectedPlayAudio(-1)
            mAudioAdapter.notifyDataSetChanged()
        })
    }


    /**
     * Shows a toast naming the path the player could not use.
     */
    override fun onPathError(jcAudio: JcAudio) {
        CommonUtils.showToast(this.activity, jcAudio.path + " with problems")
    }

    /**
     * Shows a toast with the error's message.
     */
    override fun onJcpError(throwable: Throwable) {
        CommonUtils.showToast(this, throwable.message)
    }

    /**
     * Of the three launchers, only intent uses startActivityForResult, so only its caller receives
     * the picked path. The other two start the screen without a result.
     */
    companion object {

        /**
         * These keys select the mode. initData tests them only for presence.
         */
        private const val KEY_INTENT_CUTTER = "extra_audio_cutter"
        private const val KEY_INTENT_AUDIO_STUDIO = "extra_audio_studio"

        fun intent(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AudioSelectActivity::class.java), requestCode)
        }

        fun intentAudioCutter(activity: Activity) {
            val intent = Intent(activity, AudioSelectActivity::class.java)
            intent.putExtra(KEY_INTENT_CUTTER, true)
            activity.startActivity(intent)

        }

        fun intentAudioStudioActivity(activity: Activity) {
            val intent = Intent(activity, AudioSelectActivity::class.java)
            intent.putExtra(KEY_INTENT_AUDIO_STUDIO, true)
            activity.startActivity(intent)

        }
    }


}
