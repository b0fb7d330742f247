/*
 * Runs ffmpeg jobs in a foreground service: it either joins a list of videos into one mp4 or pulls
 * an mp3 track out of one video, depending on which extras the start intent carries. Each job
 * posts a progress notification with a Cancel action and starts ffmpeg asynchronously. When the
 * job ends, the handler rewrites that same notification to show the result and sends a local
 * broadcast so an open screen can react. The fields outputPath, ffTask, mBuilder and
 * mNotificatioId are shared between the job and the later cancel or result steps, so
 * showNotification must run before any result notification method, which does nothing while
 * mBuilder is null.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.service

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.deep.videotrimmer.utils.FileUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ACTION_CANCEL_MERGING
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.AUDIO_CREATED
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.AUDIO_EXTRACT_FAILED
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EVENT_EXTRACT_AUDIO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EVENT_MERGE_VIDEO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_AUDIO_STUDIO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_EXTRACT_AUDIO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.EXTRA_MEDIA
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.LIST_VIDEO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.SELECTED_AUDIO
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.SERVICE_REQUEST_ID
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.START_APPLICATION
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.VIDEO_CREATED
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.VIDEO_CREATE_FAILED
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.AudioSelectActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.MainActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui.MyStudioActivity
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.AudioUtility
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.NotificationHelper
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.RealPathUtil
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg
import nl.bravobit.ffmpeg.FFtask

class CreateMergeExtractVideoService : Service() {

    /**
     * Log tag used by every ffmpeg callback and by the list-file writer.
     */
    val TAG = CreateMergeExtractVideoService::class.java.simpleName
    private var mNotificationManager: NotificationManager? = null
    private var mBuilder: NotificationCompat.Builder? = null
    /**
     * Id of the current progress notification, set in showNotification and reused by the result
     * methods so that they replace it instead of adding a second notification.
     */
    private var mNotificatioId = 0
    /**
     * File the most recent ffmpeg job writes to, set by mergeVideo or extractAudio; the failure
     * and cancel paths read it to delete partial output.
     */
    var outputPath: String = ""
    /**
     * Handle of the most recently started ffmpeg task, used only to send it a quit signal on
     * cancel.
     */
    private var ffTask: FFtask? = null

    /**
     * Inside the anonymous handler objects `this` is the handler, so this getter gives them the
     * service as a Context.
     */
    private val context: Context
        get() = this

    /**
     * The service is only started, so returning null refuses any bind request.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Fetched once; the result notifications are posted through this manager with notify, not
        // with startForeground.
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Replaced on each matching start intent; mergeVideo reads only the path of each entry.
     */
    var mListOfSelectedVideos = arrayListOf<Media>()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // Branch order matters because an intent carrying several keys takes the first match.
            // SELECTED_AUDIO intents also carry LIST_VIDEO, so this branch must stay ahead of
            // the LIST_VIDEO one.
            if (it.hasExtra(SELECTED_AUDIO)) {
                // The !! throws if the LIST_VIDEO extra is missing.
                mListOfSelectedVideos = intent.getParcelableArrayListExtra<Media>(LIST_VIDEO)!!
                // If the ffmpeg binary cannot run on this device, the intent is ignored and no
                // notification is shown.
                if (FFmpeg.getInstance(this).isSupported) {
                    val title = resources.getString(R.string.app_name)
                    val message = ""
                    // This branch only posts the progress notification, with an empty message; it
                    // starts no ffmpeg job.
                    showNotification(title, message)

                }
            } else if (it.hasExtra(EXTRA_EXTRACT_AUDIO)) {
                if (it.hasExtra(EXTRA_MEDIA) && FFmpeg.getInstance(this).isSupported) {
                    // The value is looked up through the extras map and cast, so any other type
                    // under EXTRA_MEDIA throws ClassCastException.
                    val media = intent.extras!![EXTRA_MEDIA] as Media
                    val title = resources.getString(R.string.app_name)
                    val message = getString(R.string.msg_extract_audio_from_video)
                    showNotification(title, message)
                    extractAudio(media)
                }
            } else if (it.hasExtra(LIST_VIDEO)) {
                mListOfSelectedVideos = it.getParcelableArrayListExtra<Media>(LIST_VIDEO)!!
                // Plain LIST_VIDEO intents start the merge right after the notification is posted.
                if (FFmpeg.getInstance(this).isSupported) {
                    val title = resources.getString(R.string.app_name)
                    val message = getString(R.string.msg_creating_video_in_progress)
                    showNotification(title, message)
                    mergeVideo()
                }
            } else if (it.hasExtra(ACTION_CANCEL_MERGING)) {
                // Cancel action from the notification: stop ffmpeg and drop the partial output
                ffTask?.sendQuitSignal()
                val file = File(outputPath)
                if (file.exists()) {
                    file.delete()
                }
                // Passing true removes the progress notification, so a cancelled job leaves no
                // notification behind.
                stopForeground(true)
                stopSelf()
            }
        }
        // The start mode is the default one from Service.
        return super.onStartCommand(intent, flags, startId)
    }

    private fun mergeVideo() {
        // The name has one-second resolution, so two merges started in the same second get the
        // same output path.
        val outputFileName =
                "merged_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".mp4"
        val outDirectory = FileUtils.getAppMainDirectory(this)
        outputPath = outDirectory.absolutePath + File.separator + outputFileName
        val listPath = generateList(ArrayList(mListOfSelectedVideos.map { it.path }))
        // Uses the concat demuxer on the list file; "-safe 0" lets the list hold absolute paths,
        // and "-c copy" copies streams without re-encoding, so the inputs must share codecs and
        // stream parameters.
        val cmd = arrayListOf("-f", "concat", "-safe", "0", "-i", listPath, "-c", "copy", outputPath)

        val cmdArray = cmd.toTypedArray()
        Log.d(TAG, "Complete Command = " + cmdArray.toString())
        val ffmpeg = FFmpeg.getInstance(this)
        // execute returns at once and the callbacks arrive later; the returned task is kept so the
        // cancel branch can stop it.
        ffTask = ffmpeg.execute(cmd.toTypedArray(), object : ExecuteBinaryResponseHandler() {
            override fun onStart() {
                Log.d(TAG, "onStart")
            }

            override fun onProgress(message: String?) {
                Log.d(TAG, "onProgress = $message")
            }

            override fun onFailure(message: String?) {
                Log.d(TAG, "onFailure = $message")
                // A failed merge can leave a partly written mp4, so it is deleted before failure
                // is reported.
                val outputFile = File(outputPath)
                if (outputFile.exists()) {
                    outputFile.delete()
                }
                sendBroadCastVideoCreationFailed()
                showFailedNotification(getString(R.string.msg_merging_video_failed))
            }

            override fun onSuccess(message: String?) {
                Log.d(TAG, "onSuccess = $message")
                sendBroadCastVideoCreationSuccess()
                showSuccessVideoCreationNotification()
            }

            // onFinish runs after either onSuccess or onFailure, so the service ends here in both
            // cases. The notification is kept: it now shows the result, under the same id.
            override fun onFinish() {
                Log.d(TAG, "onFinish = ")
                stopForeground(false)
                stopSelf()
            }
        })
    }

    /**
     * Each broadcast goes through LocalBroadcastManager, so only receivers in this app's process
     * get it; they tell events apart by the action and the boolean extra.
     */
    private fun sendBroadCastAudioCreationFailed() {
        val broadCastIntent = Intent()
        broadCastIntent.action = EVENT_EXTRACT_AUDIO
        broadCastIntent.putExtra(AUDIO_EXTRACT_FAILED, true)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadCastIntent)
    }

    private fun sendBroadCastVideoCreationFailed() {
        val broadCastIntent = Intent()
        broadCastIntent.action = EVENT_MERGE_VIDEO
        broadCastIntent.putExtra(VIDEO_CREATE_FAILED, true)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadCastIntent)
    }

    private fun sendBroadCastVideoCreationSuccess() {
        val broadCastIntent = Intent()
        broadCastIntent.action = EVENT_MERGE_VIDEO
        broadCastIntent.putExtra(VIDEO_CREATED, true)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadCastIntent)
    }

    private fun showNotification(title: String, message: String) {
        // Truncating the millisecond clock to Int keeps only its low 32 bits, so the id changes
        // between calls and may be negative.
        mNotificatioId = Calendar.getInstance(Locale.ENGLISH).timeInMillis.toInt()

        val notificationsIntent = Intent(this, MainActivity::class.java)
        notificationsIntent.action = START_APPLICATION
        notificationsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // With flags 0, an existing PendingIntent for the same activity and request code is reused
        // as it is, extras included.
        val pendingNotificationsIntent = PendingIntent.getActivity(this, SERVICE_REQUEST_ID,
                notificationsIntent, 0)

        val intent = Intent(this, CreateMergeExtractVideoService::class.java)
        intent.action = ACTION_CANCEL_MERGING
        intent.putExtra(ACTION_CANCEL_MERGING, true)
        // The ACTION_CANCEL_MERGING extra routes this intent to the cancel branch of
        // onStartCommand. The same request code does not clash with the activity PendingIntent
        // because they are of different kinds.
        val pendingIntentStop = PendingIntent.getService(this, SERVICE_REQUEST_ID, intent, 0)

        // The builder is stored so that the result methods edit this same notification rather than
        // build a new one.
        mBuilder = NotificationHelper(this).getNotificationBuilder()
        mBuilder?.apply {
            setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentIntent(pendingNotificationsIntent)
                    .setOngoing(true)
                    .setSound(null)
                    .setProgress(100, 0, true)
            mBuilder?.addAction(R.mipmap.ic_cancel_action, getString(R.string.label_cancel),
                    pendingIntentStop)
            // Makes the service foreground and shows the notification under mNotificatioId.
            startForeground(mNotificatioId, build())

        }
    }

    @SuppressLint("RestrictedApi")
    private fun showFailedNotification(failureMessage: String?) {
        // mActions is a restricted API, hence the SuppressLint; clearing it removes the Cancel
        // button from a job that has already ended.
        mBuilder?.mActions?.clear()
        mBuilder?.setOngoing(false)
        mBuilder?.setAutoCancel(true)
        mBuilder?.setContentText(failureMessage)?.setProgress(0, 0, false)
        // Posting under the same id replaces the progress notification with the failure text and
        // no progress bar.
        mNotificationManager?.notify(mNotificatioId, mBuilder?.build())
    }

    private fun extractAudio(media: Media) {
        val outputAudioFileName =
                "audio_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".mp3"
        val outDirectory = FileUtils.getAppAudioDirectory(this)
        outputPath = outDirectory.absolutePath + File.separator + outputAudioFileName
        // The content URI is resolved to a file path for ffmpeg; "-vn" drops video and the output
        // is 44.1 kHz stereo mp3 at 192 kbit/s.
        val cmds = arrayOf("-i", RealPathUtil.getPathFromUri(this, media.uri), "-vn", "-ar", "44100", "-ac", "2",
                "-ab", "192k", "-f", "mp3", "$outputPath", "-threads", "3")
        val ffmpeg = FFmpeg.getInstance(this)
        ffTask = ffmpeg.execute(cmds, object : ExecuteBinaryResponseHandler() {
            override fun onStart() {
                Log.d(TAG, "onStart")
            }

            override fun onProgress(message: String?) {
                Log.d(TAG, "onProgress = $message")
            }

            override fun onFailure(message: String?) {
                Log.d(TAG, "onFailure = $message")
                val file = File(outputPath)
                if (file.exists()) {
                    file.delete()
                }
                // The foreground notification is removed first, and showFailedNotification then
                // posts it again under the same id as an ordinary notification.
                stopForeground(true)
                sendBroadCastAudioCreationFailed()
                // Every ffmpeg failure in this job is reported with the no-audio-stream message.
                showFailedNotification(getString(R.string.msg_video_has_no_audio_stream))
            }

            override fun onSuccess(message: String?) {
                Log.d(TAG, "onSuccess = $message")
                // Registers the new file with the file name without ".mp3" as its title, for
                // example "audio_yyyyMMdd_HHmmss", and with a duration read from the written file.
                AudioUtility.notifyAudioSaved(context, outputAudioFileName.replace(".mp3", ""), outputPath,
                        AudioUtility.getDurationOfAudio(context, outputPath))
                sendBroadCastAudioExtractionSuccess()
                stopForeground(true)
                showSuccessAudioCreationNotification(getString(R.string.msg_audio_extracted_from_video))
            }

            // The result notification stays visible because it was posted with notify after
            // stopForeground ran in onSuccess or onFailure.
            override fun onFinish() {
                Log.d(TAG, "onFinish = ")
                stopForeground(true)
                stopSelf()
            }
        })
    }

    @SuppressLint("RestrictedApi")
    private fun showSuccessAudioCreationNotification(message: String?) {
        // The View action opens AudioSelectActivity with the studio flag set.
        val intent = Intent(this, AudioSelectActivity::class.java)
        intent.putExtra(EXTRA_AUDIO_STUDIO, true)
        intent.action = START_APPLICATION
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code for this
        // activity take the new extras. Without it, the old extras would be kept.
        val pendingIntent = PendingIntent.getActivity(this, SERVICE_REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)


        // Unlike the video success and failure paths, this one does not set auto-cancel, so
        // tapping the notification leaves it in place.
        mBuilder?.mActions?.clear()
        mBuilder?.setOngoing(false)
        mBuilder?.addAction(R.mipmap.ic_view_results, getString(R.string.label_view),
                pendingIntent)
        mBuilder?.setContentText(message)?.setProgress(0, 0, false)
        mNotificationManager?.notify(mNotificatioId, mBuilder?.build())
    }

    @SuppressLint("RestrictedApi")
    private fun showSuccessVideoCreationNotification() {
        val intent = Intent(this, MyStudioActivity::class.java)
        intent.action = START_APPLICATION
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Flags 0 here, so an existing PendingIntent for MyStudioActivity with this request code
        // is reused without update.
        val pendingIntent = PendingIntent.getActivity(this, SERVICE_REQUEST_ID, intent, 0)

        mBuilder?.mActions?.clear()
        mBuilder?.setOngoing(false)
        mBuilder?.setAutoCancel(true)
        mBuilder?.addAction(R.mipmap.ic_view_results, getString(R.string.label_view),
                pendingIntent)
        mBuilder?.setContentText(getString(R.string.msg_video_merging_success))?.setProgress(0, 0, false)
        mNotificationManager?.notify(mNotificatioId, mBuilder?.build())
    }

    private fun sendBroadCastAudioExtractionSuccess() {
        val broadCastIntent = Intent()
        broadCastIntent.action = EVENT_EXTRACT_AUDIO
        broadCastIntent.putExtra(AUDIO_CREATED, true)
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadCastIntent)
    }

    // Writes the inputs as an ffmpeg concat list file and returns its path, or "/" on failure
    private fun generateList(inputs: ArrayList<String>): String {
        // Each input becomes one "file '<path>'" line, for example the inputs /a.mp4 and /b.mp4
        // give "file '/a.mp4'" and "file '/b.mp4'", which the concat demuxer reads in order.
        var writer: Writer? = null
        val file: File
        try {
            // createTempFile uses the default temporary directory and gives a new name on each
            // call, so separate merges do not overwrite each other's lists.
            file = File.createTempFile("ffmpeg-list", ".txt")
            writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file)))
            for (input: String in inputs) {
                writer.write("file '$input'\n")
                Log.d(TAG, "Writing to list file: file '$input'")
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            return "/"
        } finally {
            try {
                // Closing flushes the BufferedWriter; without it the last lines might not reach
                // the file before ffmpeg reads it.
                writer?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        Log.d(TAG, "Wrote list file to " + file.absolutePath)
        // The value is assigned only when createTempFile succeeded, because every IOException path
        // has already returned.
        return file.absolutePath
    }
}
