package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.player

import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.evnelia.free.apps.mp3.cutter.ringtone.maker.CURRENT_POSITION
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.LIST_STATUS
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.CommonUtils

import java.io.File

/**
 * Plays the videos of LIST_STATUS (action "VIEW_LIST") from CURRENT_POSITION on, moving to the
 * next one when a video ends and stopping after the last.
 */
class PlayerActivity : AppCompatActivity() {

    private lateinit var videoView: VideoView
    private var mList: List<Media> = emptyList()
    private var mIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        if (intent.action == ACTION_VIEW_LIST) {
            // The caller puts a plain ArrayList; its items come back as Media parcelables.
            @Suppress("DEPRECATION")
            val list = intent.getSerializableExtra(LIST_STATUS) as? ArrayList<*>
            mList = list?.filterIsInstance<Media>() ?: emptyList()
        }
        if (mList.isEmpty()) {
            CommonUtils.showToast(this, getString(R.string.player_msg_no_video))
            finish()
            return
        }

        // -1 or an index outside the list plays the first video.
        mIndex = intent.getIntExtra(CURRENT_POSITION, 0)
        if (mIndex !in mList.indices) mIndex = 0

        videoView = findViewById(R.id.video_view)
        val controller = MediaController(this)
        controller.setAnchorView(videoView)
        videoView.setMediaController(controller)
        videoView.setOnCompletionListener {
            if (mIndex + 1 < mList.size) {
                mIndex++
                play()
            }
        }
        play()
    }

    private fun play() {
        videoView.setVideoURI(Uri.fromFile(File(mList[mIndex].path)))
        videoView.start()
    }

    companion object {
        private const val ACTION_VIEW_LIST = "VIEW_LIST"
    }
}
