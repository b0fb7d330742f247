package com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils

import android.content.ContentValues
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object AudioUtility {

    /**
     * Adds a saved audio file to the MediaStore so other apps list it. Returns the new row's uri,
     * or null when the insert fails.
     */
    fun notifyAudioSaved(context: Context, title: String, path: String, duration: Long): Uri? {
        val mimeType = when {
            path.endsWith(".mp3", true) -> "audio/mpeg"
            path.endsWith(".m4a", true) -> "audio/mp4"
            else -> "audio/*"
        }
        val now = System.currentTimeMillis() / 1000
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.TITLE, title)
        values.put(MediaStore.MediaColumns.DATA, path)
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration)
        values.put(MediaStore.MediaColumns.SIZE, File(path).length())
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        values.put(MediaStore.MediaColumns.DATE_ADDED, now)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now)
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1)
        return try {
            context.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /** Length of the media file at [path] in ms, 0 when it cannot be read. */
    fun getDurationOfAudio(context: Context, path: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
    }
}
