/*
 * Formats a byte count as text in 1024-based units. It uses one decimal place and always a dot as
 * separator, whatever the device locale.
 */
package com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils

import java.util.Locale

object StorageUtil {

    private const val KB = 1024L
    private const val MB = KB * 1024
    private const val GB = MB * 1024

    /** A readable size: "512 B", "1.5 KB", "1.5 MB", "2.0 GB". */
    fun convertStorage(bytes: Long): String {
        // The largest unit is checked first. 1536 fails the GB and MB tests and gives 1536/1024 =
        // "1.5 KB". Anything under 1024, including 0, prints as raw bytes.
        return when {
            bytes >= GB -> String.format(Locale.US, "%.1f GB", bytes.toDouble() / GB)
            bytes >= MB -> String.format(Locale.US, "%.1f MB", bytes.toDouble() / MB)
            bytes >= KB -> String.format(Locale.US, "%.1f KB", bytes.toDouble() / KB)
            else -> "$bytes B"
        }
    }
}
