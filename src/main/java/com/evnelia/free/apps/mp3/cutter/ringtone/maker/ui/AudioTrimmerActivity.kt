/*
 * Uses one layout for two panels. onCreate picks the recorder or the cutter from the intent.
 * startRecording and stopRecording drive a MediaRecorder, whose finished file is added to the
 * MediaStore and passed to showCutter. saveCut builds an FFmpeg command from the TrimRange bounds
 * and hands it to runCut. The recorder, its file and its start time are set together when
 * recording starts and cleared together when it stops, and a non-null mRecorder is what the record
 * button treats as "recording".
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.BaseActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_MEDIA
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_RECORD_AUDIO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.AudioUtility
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.CommonUtils

import java.io.File

/**
 * Cuts a part of an audio file into an mp3 in the app's audio folder. Opened with
 * EXTRA_RECORD_AUDIO it first records from the microphone and then goes on as the cutter on the
 * recording.
 */
class AudioTrimmerActivity : BaseActivity() {

    private lateinit var btnRecord: Button
    private lateinit var txtRecordStatus: TextView
    private lateinit var layoutCutter: View
    private lateinit var txtFileName: TextView
    private lateinit var btnSave: Button
    private lateinit var mRange: TrimRange

    private var mMedia: Media? = null
    /**
     * The file FFmpeg reads. It stays null or empty when neither the media's path nor
     * FileUtils.getPath gives one, and saveCut then shows a toast instead of cutting.
     */
    private var mInputPath: String? = null

    private var mRecorder: MediaRecorder? = null
    private var mRecordFile: File? = null
    /**
     * elapsedRealtime at start. It becomes the stored duration when the recording's own metadata
     * gives none.
     */
    private var mRecordStartTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_trimmer)

        btnRecord = findViewById(R.id.btn_record)
        txtRecordStatus = findViewById(R.id.txt_record_status)
        layoutCutter = findViewById(R.id.layout_cutter)
        txtFileName = findViewById(R.id.txt_file_name)
        btnSave = findViewById(R.id.btn_save)
        mRange = TrimRange(this)

        btnRecord.setOnClickListener { if (mRecorder == null) startRecording() else stopRecording() }
        btnSave.setOnClickListener { saveCut() }

        if (intent.hasExtra(EXTRA_RECORD_AUDIO)) {
            // The cutter stays hidden until a recording exists.
            btnRecord.visibility = View.VISIBLE
            txtRecordStatus.visibility = View.VISIBLE
            layoutCutter.visibility = View.GONE
        } else {
            val media = intent.getParcelableExtra<Media>(EXTRA_MEDIA)
            if (media == null) {
                CommonUtils.showToast(this, getString(R.string.trimmer_msg_no_file))
                finish()
                return
            }
            showCutter(media)
        }
    }

    private fun showCutter(media: Media) {
        mMedia = media
        mInputPath = if (!media.path.isNullOrEmpty()) media.path else FileUtils.getPath(this, media.uri)

        var duration = media.duration
        // A duration of zero or less counts as unknown and is read from the file. If that read
        // also gives 0, both bars get max 0, and checkRange rejects every save.
        if (duration <= 0 && !mInputPath.isNullOrEmpty()) {
            duration = AudioUtility.getDurationOfAudio(this, mInputPath!!)
        }

        btnRecord.visibility = View.GONE
        txtRecordStatus.visibility = View.GONE
        layoutCutter.visibility = View.VISIBLE
        txtFileName.text = media.name
        mRange.setDuration(duration)
    }

    private fun saveCut() {
        val inputPath = mInputPath
        if (inputPath.isNullOrEmpty()) {
            CommonUtils.showToast(this, getString(R.string.trimmer_msg_no_file))
            return
        }
        if (!mRange.checkRange()) return

        val start = mRange.startMs
        val end = mRange.endMs
        val out = File(FileUtils.getAppAudioDirectory(this), "cut_" + fileTimeStamp() + ".mp3")
        // -to is an absolute end time, not a length. Start 5000 ms and end 65432 ms give "-ss
        // 5.000 -to 65.432", a 60.432 s clip. -vn drops any video or cover stream, and the audio
        // is re-encoded to 192 kbit/s MP3.
        val cmd = arrayOf("-y", "-i", inputPath, "-ss", formatSeconds(start), "-to", formatSeconds(end),
                "-vn", "-acodec", "libmp3lame", "-b:a", "192k", "-f", "mp3", out.absolutePath)

        runCut(this, cmd, out, btnSave) {
            // The stored duration is the selected length, end minus start, not a measured one.
            AudioUtility.notifyAudioSaved(this, out.nameWithoutExtension, out.absolutePath, end - start)
            CommonUtils.showToast(this, getString(R.string.trimmer_msg_audio_saved))
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun startRecording() {
        // Recordings go to the same folder as cuts, as AAC in an MPEG-4 container.
        val file = File(FileUtils.getAppAudioDirectory(this), "record_" + fileTimeStamp() + ".m4a")
        // MediaRecorder() is deprecated from API 31, where MediaRecorder(Context) replaces it.
        @Suppress("DEPRECATION")
        val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(this) else MediaRecorder()
        // MediaRecorder needs this order: source, format, encoder, file, prepare, start. Any
        // failure releases the recorder and deletes the unfinished file.
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setOutputFile(file.absolutePath)
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            recorder.release()
            file.delete()
            CommonUtils.showToast(this, getString(R.string.trimmer_msg_record_failed))
            return
        }

        // State is stored only after start succeeds, so after a failure mRecorder stays null and
        // the button goes on starting.
        mRecorder = recorder
        mRecordFile = file
        mRecordStartTime = SystemClock.elapsedRealtime()
        btnRecord.setText(R.string.trimmer_action_stop)
        txtRecordStatus.setText(R.string.trimmer_msg_recording)
    }

    private fun stopRecording() {
        val recorder = mRecorder ?: return
        val file = mRecordFile ?: return
        // The fields are cleared before stop(), so even a failed stop leaves the screen ready to
        // record again.
        val elapsed = SystemClock.elapsedRealtime() - mRecordStartTime
        mRecorder = null
        mRecordFile = null
        btnRecord.setText(R.string.trimmer_action_record)

        var stopped = true
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            // stop() throws when nothing usable was recorded (e.g. stopped right away).
            stopped = false
        }
        // release() runs whether or not stop() succeeded, which frees the microphone.
        recorder.release()

        if (!stopped) {
            file.delete()
            txtRecordStatus.setText(R.string.trimmer_msg_record_hint)
            CommonUtils.showToast(this, getString(R.string.trimmer_msg_record_failed))
            return
        }

        // Metadata duration comes first, and elapsed time is the fallback. For example, 12 s of
        // recording with unreadable metadata is stored as 12000 ms.
        var duration = AudioUtility.getDurationOfAudio(this, file.path)
        if (duration <= 0) duration = elapsed
        AudioUtility.notifyAudioSaved(this, file.nameWithoutExtension, file.path, duration)
        CommonUtils.showToast(this, getString(R.string.trimmer_msg_recording_saved))

        // The recording is wrapped as a non-video Media, and this same screen switches to cutting
        // it.
        showCutter(Media(Uri.fromFile(file), file.path, file.length(), file.lastModified(), duration, false))
    }

    override fun onDestroy() {
        // Leaving while recording stops and frees the recorder. The stop error thrown for an empty
        // recording is ignored here.
        mRecorder?.let {
            try {
                it.stop()
            } catch (e: RuntimeException) {
            }
            it.release()
        }
        mRecorder = null
        super.onDestroy()
    }

    companion object {

        /** Opens the cutter on [media]; the screen returns RESULT_OK once the cut is saved. */
        fun intent(activity: Activity, media: Media, requestCode: Int) {
            val intent = Intent(activity, AudioTrimmerActivity::class.java)
            intent.putExtra(EXTRA_MEDIA, media)
            activity.startActivityForResult(intent, requestCode)
        }

        /** Opens the screen to record audio first. */
        fun intentRecordAudio(activity: Activity) {
            // Started without asking for a result, unlike intent().
            val intent = Intent(activity, AudioTrimmerActivity::class.java)
            intent.putExtra(EXTRA_RECORD_AUDIO, true)
            activity.startActivity(intent)
        }
    }
}
