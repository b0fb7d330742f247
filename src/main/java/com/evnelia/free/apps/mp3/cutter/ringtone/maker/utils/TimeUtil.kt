/*
 * Turns a length in milliseconds into clock text. Leftover milliseconds are dropped and negative
 * values become "00:00".
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils

import java.util.Locale

object TimeUtil {

    /** "mm:ss" below one hour ("01:05"), "h:mm:ss" from one hour on ("1:02:03"). */
    fun getDurationBreakdown(millis: Long): String {
        if (millis < 0) return "00:00"
        val totalSeconds = millis / 1000
        val hours = totalSeconds / 3600
        // For 3 723 000 ms: 3723 s gives 1 h, 123 s gives 2 min, and 3 s remain, so "1:02:03". The
        // hour field is not zero-padded.
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }
}
