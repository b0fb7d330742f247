/*
 * Reads the source path and an optional duration from the intent, and sizes the TrimRange to that
 * duration. On save it passes an FFmpeg command to runCut, and on success it asks for a media scan
 * of the new file before closing.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_DURATION
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_VIDEO_PATH
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.AudioUtility
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.CommonUtils

import java.io.File

/**
 * Cuts a part of the video in EXTRA_VIDEO_PATH into an mp4 in the app's main folder, which My
 * Studio lists. Returns RESULT_OK once saved, RESULT_CANCELED on back.
 */
class VideoTrimmerActivity : BaseActivity() {

    private lateinit var btnSave: Button
    private lateinit var mRange: TrimRange
    private var mVideoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_trimmer)

        btnSave = findViewById(R.id.btn_save)
        mRange = TrimRange(this)

        val path = intent.getStringExtra(EXTRA_VIDEO_PATH)
        if (path.isNullOrEmpty()) {
            CommonUtils.showToast(this, getString(R.string.trimmer_msg_no_file))
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        mVideoPath = path

        // EXTRA_DURATION is optional. A value of zero or less means unknown, and the file's
        // metadata is read instead.
        var duration = intent.getLongExtra(EXTRA_DURATION, 0L)
        if (duration <= 0) {
            duration = AudioUtility.getDurationOfAudio(this, path)
        }

        findViewById<TextView>(R.id.txt_file_name).text = File(path).name
        mRange.setDuration(duration)
        btnSave.setOnClickListener { saveCut() }
    }

    private fun saveCut() {
        val path = mVideoPath ?: return
        if (!mRange.checkRange()) return

        val start = mRange.startMs
        val end = mRange.endMs
        val out = File(FileUtils.getAppMainDirectory(this), "trim_" + fileTimeStamp() + ".mp4")
        // Here -ss comes before -i, so it seeks the input, and -t is a length. Start 5000 ms and
        // end 65432 ms give "-ss 5.000 -t 60.432". Video is re-encoded with the mpeg4 codec at
        // quality 3, and audio as AAC.
        val cmd = arrayOf("-y", "-ss", formatSeconds(start), "-i", path, "-t", formatSeconds(end - start),
                "-c:v", "mpeg4", "-q:v", "3", "-c:a", "aac", out.absolutePath)

        runCut(this, cmd, out, btnSave) {
            CommonUtils.notifyMediaStoreScannerService(this, Uri.fromFile(out))
            CommonUtils.showToast(this, getString(R.string.trimmer_msg_video_saved))
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Back reports RESULT_CANCELED, so the caller can tell a dismissal from a saved cut.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
