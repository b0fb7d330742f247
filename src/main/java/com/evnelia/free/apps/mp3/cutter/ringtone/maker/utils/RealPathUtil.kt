package com.evnelia.free.apps.mp3.cutter.ringtone.maker.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object RealPathUtil {

    /**
     * The file path behind a file:// uri, or the DATA column of a content:// uri; "" when unknown.
     */
    fun getPathFromUri(context: Context, uri: Uri): String {
        when (uri.scheme) {
            null, ContentResolver.SCHEME_FILE -> return uri.path ?: ""
            ContentResolver.SCHEME_CONTENT -> try {
                context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                    val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                    if (column >= 0 && cursor.moveToFirst()) return cursor.getString(column) ?: ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }
}
