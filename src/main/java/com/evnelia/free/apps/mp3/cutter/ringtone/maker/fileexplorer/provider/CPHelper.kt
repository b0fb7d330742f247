package com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.provider

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.BaseColumns
import android.provider.MediaStore
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.filter.FilterMode
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Album
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.fileexplorer.model.Media
import com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils.AudioUtility
import io.reactivex.Observable
import java.io.File
import java.util.Locale

/**
 * Lists media either from the MediaStore or from one folder. Each Observable emits one Media per
 * file and then completes; the work runs on whatever scheduler the caller subscribes on.
 */
object CPHelper {

    private val AUDIO_EXTENSIONS = setOf("mp3", "m4a", "aac", "wav", "ogg", "amr", "flac")
    private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "avi", "mov")

    /** The device's media of album.filterMode, from the MediaStore. */
    fun getMediasFromStorage(context: Context, album: Album): Observable<Media> {
        return when (album.filterMode) {
            FilterMode.IMAGES -> queryMediaStore(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, false)
            FilterMode.VIDEO -> queryMediaStore(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, true)
            else -> queryMediaStore(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, false)
        }
    }

    /** The device's videos, from the MediaStore, with their duration. */
    fun getAllVideosFromStorage(context: Context, album: Album): Observable<Media> {
        return queryMediaStore(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, true)
    }

    /** The audio files in the folder album.path. */
    fun getAudioMediaFromStorage(context: Context, album: Album): Observable<Media> {
        return listFolder(context, album.path, AUDIO_EXTENSIONS, false)
    }

    /** The video files in the folder album.path, with their duration. */
    fun getVideoMediaFromStorage(context: Context, album: Album): Observable<Media> {
        return listFolder(context, album.path, VIDEO_EXTENSIONS, true)
    }

    /**
     * Walks one MediaStore table. DATE_MODIFIED is stored in seconds and is turned into
     * milliseconds, the unit of the folder listings. A null cursor just completes.
     */
    private fun queryMediaStore(context: Context, base: Uri, withDuration: Boolean, video: Boolean): Observable<Media> {
        return Observable.create<Media> { emitter ->
            val projection = mutableListOf(BaseColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED)
            if (withDuration) projection.add(MediaStore.Audio.AudioColumns.DURATION)
            context.contentResolver.query(base, projection.toTypedArray(), null, null, null)?.use { cursor ->
                val idColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID)
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                val sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)
                val durationColumn = if (withDuration) cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION) else -1
                while (cursor.moveToNext() && !emitter.isDisposed) {
                    val path = cursor.getString(dataColumn) ?: continue
                    val duration = if (durationColumn >= 0) cursor.getLong(durationColumn) else 0L
                    emitter.onNext(Media(ContentUris.withAppendedId(base, cursor.getLong(idColumn)), path,
                            cursor.getLong(sizeColumn), cursor.getLong(dateColumn) * 1000, duration, video))
                }
            }
            emitter.onComplete()
        }
    }

    /**
     * Lists the files of one folder whose extension is in [extensions]. A missing folder just
     * completes. Video durations are read from the file, 0 when unreadable.
     */
    private fun listFolder(context: Context, folder: String?, extensions: Set<String>, video: Boolean): Observable<Media> {
        return Observable.create<Media> { emitter ->
            val files = (if (folder.isNullOrEmpty()) null else File(folder).listFiles()) ?: emptyArray<File>()
            for (file in files) {
                if (emitter.isDisposed) break
                if (!file.isFile || file.extension.lowercase(Locale.ROOT) !in extensions) continue
                val duration = if (video) AudioUtility.getDurationOfAudio(context, file.absolutePath) else 0L
                emitter.onNext(Media(Uri.fromFile(file), file.absolutePath, file.length(), file.lastModified(),
                        duration, video))
            }
            emitter.onComplete()
        }
    }
}
