package com.evnelia.free.apps.mp3.cutter.ringtone.maker.ui

import android.app.Activity
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView

import com.evnelia.free.apps.mp3.cutter.ringtone.maker.R
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.CommonUtils
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.TimeUtil

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The start and end SeekBars of layout_trim_range, shared by the audio and video trimmers.
 * Both bars run over the media's length in ms, and the end is never left before the start.
 */
internal class TrimRange(private val activity: Activity) {

    private val seekStart: SeekBar = activity.findViewById(R.id.seek_start)
    private val seekEnd: SeekBar = activity.findViewById(R.id.seek_end)
    private val txtStartTime: TextView = activity.findViewById(R.id.txt_start_time)
    private val txtEndTime: TextView = activity.findViewById(R.id.txt_end_time)

    val startMs: Long
        get() = seekStart.progress.toLong()

    val endMs: Long
        get() = seekEnd.progress.toLong()

    init {
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Moving the start past the end drags the end along; the end cannot go below the start.
                if (seekBar === seekStart && seekEnd.progress < progress) {
                    seekEnd.progress = progress
                } else if (seekBar === seekEnd && progress < seekStart.progress) {
                    seekEnd.progress = seekStart.progress
                }
                showTimes()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        seekStart.setOnSeekBarChangeListener(listener)
        seekEnd.setOnSeekBarChangeListener(listener)
        showTimes()
    }

    /** Selects the whole length: start at 0, end at [durationMs]. */
    fun setDuration(durationMs: Long) {
        val max = durationMs.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
        seekStart.max = max
        seekEnd.max = max
        seekStart.progress = 0
        seekEnd.progress = max
        showTimes()
    }

    /** True when the selected part has a length; otherwise a toast says so. */
    fun checkRange(): Boolean {
        if (endMs > startMs) return true
        CommonUtils.showToast(activity, activity.getString(R.string.trimmer_msg_invalid_range))
        return false
    }

    private fun showTimes() {
        txtStartTime.text = activity.getString(R.string.trimmer_start_time, TimeUtil.getDurationBreakdown(startMs))
        txtEndTime.text = activity.getString(R.string.trimmer_end_time, TimeUtil.getDurationBreakdown(endMs))
    }
}

/** Seconds for an FFmpeg time argument, e.g. 65432 ms -> "65.432". */
internal fun formatSeconds(ms: Long): String = String.format(Locale.US, "%.3f", ms / 1000.0)

/** Time stamp used in the names of saved files, e.g. "20240131_154502". */
internal fun fileTimeStamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

/**
 * Runs an FFmpeg cut writing [out], with [saveButton] disabled while it runs. On success [onSaved]
 * is called; on failure the partial output is deleted, a toast says so and the button comes back.
 */
internal fun runCut(activity: Activity, cmd: Array<String>, out: File, saveButton: Button, onSaved: () -> Unit) {
    saveButton.isEnabled = false
    saveButton.setText(R.string.trimmer_msg_saving)
    FFmpeg.getInstance(activity).execute(cmd, object : ExecuteBinaryResponseHandler() {
        override fun onSuccess(message: String?) {
            onSaved()
        }

        override fun onFailure(message: String?) {
            out.delete()
            saveButton.isEnabled = true
            saveButton.setText(R.string.trimmer_action_save)
            CommonUtils.showToast(activity, activity.getString(R.string.trimmer_msg_cut_failed))
        }
    })
}
